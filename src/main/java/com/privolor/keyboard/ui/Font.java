/*
 * Holds one font choice: its display text, its name, an enabled flag and a source. The display
 * text is either a literal string or a string resource id, and it is resolved against a Context
 * when read.
 */
package com.privolor.keyboard.ui;

import android.content.Context;

public class Font {
    private String literalText;
    private int resId;
    private String name;
    private boolean enabled;
    public enum Source{local, theme, system}
    /**
     * A font is local unless setSource changes it.
     */
    Source source = Source.local;

    public Font(String literalText, String name) {
        this.literalText = literalText;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Source getSource() { return source; }

    /**
     * The literal text wins whenever it is non-null; only otherwise is resId looked up in the
     * resources.
     */
    public String resolveName(Context context) {
        String text = null;
        if (literalText != null) {
            text = literalText;
        } else {
            text = context.getResources().getString(resId);
        }
        return text;
    }

    public boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }


    /**
     * Returns this, so the call can be chained onto a constructor.
     */
    public Font setSource(Source s){
        this.source = s;
        return this;
    }


    /**
     * This constructor leaves literalText null, so resolveName always reads the string resource.
     */
    public Font(int resId, String name) {
        this.resId = resId;
        this.name = name;
    }

}
