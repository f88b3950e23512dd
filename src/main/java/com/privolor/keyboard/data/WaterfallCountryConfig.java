/*
 * Parses a JSON object into an ordered map of the enabled groups and a list of tROAS tags; a null
 * object or missing keys give empty collections.
 */
package com.privolor.keyboard.data;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The native ad waterfalls: groups of placement ids by tag, the tags that are enabled (in waterfall
 * order) and the tags whose revenue is also reported as a tROAS event.
 */
public class WaterfallCountryConfig {
    private final LinkedHashMap<String, List<String>> enabledWaterfallGroups = new LinkedHashMap<>();
    private final List<String> troasTags = new ArrayList<>();

    public static WaterfallCountryConfig fromJson(JSONObject json) {
        WaterfallCountryConfig config = new WaterfallCountryConfig();
        if (json == null) {
            return config;
        }
        JSONObject groups = json.optJSONObject("groups");
        JSONArray enabled = json.optJSONArray("enabled");
        // Both groups and enabled must exist, and the order follows enabled, which the
        // LinkedHashMap keeps. Example: enabled [b, a, c] with groups for a and b only gives b
        // then a, so a has index 1 and c is skipped.
        for (int i = 0; groups != null && enabled != null && i < enabled.length(); i++) {
            String tag = enabled.optString(i);
            JSONArray placements = groups.optJSONArray(tag);
            if (placements != null) {
                // A tag listed twice replaces its placements but keeps its first position.
                config.enabledWaterfallGroups.put(tag, toList(placements));
            }
        }
        JSONArray tags = json.optJSONArray("troas_tags");
        if (tags != null) {
            config.troasTags.addAll(toList(tags));
        }
        return config;
    }

    private static List<String> toList(JSONArray array) {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.optString(i));
        }
        return list;
    }

    /**
     * In waterfall order: the index of a group is the waterfall index the loaders report.
     */
    public LinkedHashMap<String, List<String>> getEnabledWaterfallGroups() {
        return enabledWaterfallGroups;
    }

    public List<String> getTroasTags() {
        return troasTags;
    }
}
