/*
 * Wraps analytics events in one of two shapes, a name with a Bundle or a category/action/label
 * triple. Each static sender logs the event to logcat and posts a new instance through
 * GlobalEventBus.post.
 */
package com.privolor.keyboard;

import android.os.Bundle;
import android.util.Log;

import com.privolor.keyboard.theme.GlobalEventBus;
import com.privolor.keyboard.theme.utils.Utils;

public class AnalyticsEvent {
	public String eventName;
	public Bundle params;
	public String category;
	public String action;
	public String label;

	public AnalyticsEvent(String eventName, Bundle params) {
		this.eventName = eventName;
		this.params = params;
	}

	public AnalyticsEvent(String category, String action, String label) {
		this.category = category;
		this.action = action;
		this.label = label;
	}

	private static void postEvent(AnalyticsEvent event) {
		GlobalEventBus.post(event);
	}

	public static void sendEvent(String eventName) {
		Log.d("AnalyticsEvent", eventName);
		// With three arguments this resolves to the category constructor, so the name is stored as
		// category, with null action and label, and toString gives "name.null.null".
		AnalyticsEvent.postEvent(new AnalyticsEvent(eventName, null, null));
	}

	public static void sendEventWithParams(String eventName, Bundle params) {
		Log.d("AnalyticsEvent", eventName + " with params " + Utils.bundleToString(params));
		AnalyticsEvent.postEvent(new AnalyticsEvent(eventName, params));
	}

	public static void sendCategorizedEvent(String category, String action, String label) {
		Log.d("AnalyticsEvent", category + "." + action + "." + label);
		AnalyticsEvent.postEvent(new AnalyticsEvent(category, action, label));
	}

	@Override
	public String toString() {
		return category + "." + action + "." + label;
	}
}
