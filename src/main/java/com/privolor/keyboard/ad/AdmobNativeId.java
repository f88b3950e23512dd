/*
 * Lists the AdMob native ad units, each with an enable flag. fromString maps a unit id back to its
 * entry, ignoring case, and returns null when none matches.
 */
package com.privolor.keyboard.ad;

public enum AdmobNativeId {
    TAB_CATEGORIES("ca-app-pub-0000000000000000/0000000001", true),
    TAB_NEW("ca-app-pub-0000000000000000/0000000002", true),
    TAB_TOP("ca-app-pub-0000000000000000/0000000003", true),
    QM_KEYBOARD_SETTINGS("ca-app-pub-0000000000000000/0000000004", true),
    QM_CLEANER("ca-app-pub-0000000000000000/0000000005", true);

    /**
     * Public and not final, so a change to isEnabled at runtime affects every later load of that
     * unit.
     */
    public String id;
    public boolean isEnabled;

    AdmobNativeId(String id) {
        this.id = id;
        this.isEnabled = true;
    }

    AdmobNativeId(String id, boolean isEnabled) {
        this.id = id;
        this.isEnabled = isEnabled;
    }

    public static AdmobNativeId fromString(String id) {
        for (AdmobNativeId nativeId : AdmobNativeId.values()) {
            if (nativeId.id.equalsIgnoreCase(id)) {
                return nativeId;
            }
        }
        return null;
    }
}
