/*
 * Holds one bookmark's url, short domain, display colour and one-letter initial. setUrl assigns a
 * random colour from FavRecyclerAdapter.colors. setDomainFromUrl reduces a url or host to a bare
 * domain and takes the initial from it. getPredefinedIconId looks the url up among the predefined
 * bookmarks.
 */
package com.privolor.keyboard.favoritesbar;

import java.net.URI;
import java.util.ArrayList;
import java.util.Random;

public class SavedItem {
    public String domain;
    public String url;
    public String color;
    /**
     * Stays w until a domain is derived.
     */
    public String initial = "w";

    private void setInitialFromDomain() {
        initial = domain.substring(0, 1);
    }

    private void pickRandomColor() {
        Random rand = new Random();
        ArrayList colors = FavRecyclerAdapter.colors;
        color = (String) colors.get(rand.nextInt(colors.size()));
    }

    /**
     * Returns the drawable of the first predefined bookmark whose link equals url exactly, or 0
     * when none matches.
     */
    public int getPredefinedIconId() {
        for (BookmarksManager.PredefinedBookmark predefined : BookmarksManager.PredefinedBookmark.values()) {
            if (predefined.link.equals(url))
                return predefined.iconDrawableId;
        }
        return 0;
    }

    public void setUrl(String newUrl) {
        url = newUrl;
        pickRandomColor();
    }

    public void setDomain(String newDomain) {
        domain = newDomain;
    }

    /**
     * @param newDomain is either a domain (eventually w/ m.) or a url whereas we extract the domain part
     */
    public void setDomainFromUrl(String newDomain) {
        String domain = "bookmark";
        if (newDomain.contains("http") || newDomain.contains("www")) {
            try {
                URI uri = new URI(newDomain);
                String host = uri.getHost();
                if (host.startsWith("www."))
                    domain = host.substring(4);
                else
                    domain = host;
                this.domain = domain;
                setInitialFromDomain();
            } catch (Exception e) {
                if (newDomain.startsWith("www."))
                    this.domain = newDomain.substring(4);
                else
                    this.domain = domain;
            }
            if (domain.startsWith("m.")) {
                domain = domain.substring(2);
                this.domain = domain;
                setInitialFromDomain();
            } else {
                setInitialFromDomain();
            }
        } else {
            if (newDomain.startsWith("m.")) {
                this.domain = newDomain.substring(2);
                setInitialFromDomain();
            } else {
                this.domain = newDomain;
                setInitialFromDomain();
            }
        }
    }
}
