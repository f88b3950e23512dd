/*
 * Enumerates banner placements, each with a placement id and an enabled flag. The one-argument
 * constructor enables an entry, so the first seven entries are enabled and the nine given false
 * are disabled.
 */
package com.privolor.keyboard.ad;

public enum FacebookBannerId {
    Wave_New_Native(""),
    Wave_New_Native_2(""),
    Wave_Top_Native(""),
    LOCAL(""),
    KEYBOARD_SETTINGS(""),
    KEYBOARD_THEME(""),
    Wave_Categories(""),
    Wave_Detail_FullScreen_Native("",false),
    CleanerNative("",false),
    Wave_Smart_Locker("",false),
    Wave_Smart_Locker_Test_1_1_First_Impression_Of_Day("",false),
    Wave_Smart_Locker_Test_1_2_Max_2_Times_Per_Day("",false),
    Wave_Smart_Locker_Test_1_3_Fill_Every_Other_Request("",false),
    Wave_Smart_Locker_Test_2_4_Same_Ad_First_Day("",false),
    Wave_Smart_Locker_Test_2_5_Same_Ad_Second_Day_On("",false),
    Wave_Detail_SmallRow_Native("",false),
    ;

    /**
     * Private and set only in the constructors, so callers can read it through isEnabled() but
     * cannot change it.
     */
    private boolean isEnabled;
    public String placementId;

    FacebookBannerId(String placementId) {
        this.placementId = placementId;
        this.isEnabled = true;
    }

    FacebookBannerId(String placementId, boolean isEnabled) {
        this.placementId = placementId;
        this.isEnabled = isEnabled;
    }

    public boolean isEnabled() {
        return isEnabled;
    }


}
