/*
 * Holds a color as a string and turns it into a color int on demand. getValue resolves the
 * resource id, reads the color from Resources and stores it as a decimal string, while applyValue
 * copies the string from a same-named entry of another resource set. intValue then decodes
 * whichever string is present.
 */
package com.privolor.keyboard.model.theme;

import android.content.res.Resources;
import android.graphics.Color;
import android.util.Log;

import com.privolor.keyboard.theme.utils.FirebaseHelper;

import java.util.HashMap;

public class ColorThemeResource extends BaseThemeResource {
    private static final String TAG = "ColorThemeResource";
    public String value; // decimal or hex encoded color string
    private transient Integer intValue;

    public ColorThemeResource(String resourceName) {
        super(resourceName);
    }

    @Override
    public void addTo(ThemeResourceFile themeResourceFile) {
        themeResourceFile.colors.add(this);
    }

    @Override
    public String getResourceType() {
        return "color";
    }

    @Override
    public boolean applyValue(HashMap<String, BaseThemeResource> index) {
        BaseThemeResource resource = index.get(resourceName);
        if (resource instanceof ColorThemeResource) {
            value = ((ColorThemeResource) resource).value;
            // Calling intValue here also refreshes the intValue field from the copied string.
            Log.d(TAG, "decoded colorKeyBottomLayer value " + intValue() + " from string " + value + " name " + resourceName);
        } else if (resource != null) {
            // A matching name with a different resource type is an error rather than a miss.
            throw new RuntimeException("ups, same resource name but incorrect type " + resourceName + " baseThemeResource " + resource.getClass());
        } else {
            return false;
        }
        return true;
    }

    public int getValue(Resources res, String packageName) {
        int _value;
        try {
            readResourceId(res, packageName);
            if (resourceId != 0) {
                _value = res.getColor(resourceId); // returns an int
                // store the color int as a decimal string
                value = String.valueOf(_value);
                Log.d(TAG, "getValue decoded " + intValue() + " from string " + value + " name " + resourceName);
            } else
                Log.d(TAG, "getValue NOT decoded, resourceId == 0 " + intValue() + " from string " + value + " name " + resourceName);
        } catch (Exception e) {
            FirebaseHelper.logException(e);
            Log.e(TAG, "getValue couldn't get colorKeyBottomLayer for resource name " + resourceName + " " + e.getMessage());
        }
        // Returns the decoded current string, so a failed read gives the previous color, or
        // magenta when no value was ever set.
        return intValue();
    }

    public int intValue() {
        // Fixed marker colors replace undecodable input: magenta for no value, blue, green or
        // yellow for bad hex, red for bad decimal.
        if (value == null) {
            intValue = Color.MAGENTA;
            return intValue;
        }

        if (value.contains("#") || value.contains("0x")) {
            // fromHex
            try {
                // Both prefixes are stripped and a single '#' is put in front, so '0xFF00FF00' and
                // '#FF00FF00' parse to the same color.
                intValue = Color.parseColor("#" + value.replace("#", "").replace("0x", ""));
            } catch (NumberFormatException e) {
                intValue = Color.BLUE;
                e.printStackTrace();
            } catch (StringIndexOutOfBoundsException e) {
                intValue = Color.GREEN;
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                intValue = Color.YELLOW;
                e.printStackTrace();
            }
            return intValue;
        } else {
            // decode int value from our string
            try {
                // Decimal strings are what getValue and setValue write; opaque black comes back as
                // -16777216 because the alpha byte sets the sign bit.
                intValue = Integer.parseInt(value, 10);
            } catch (NumberFormatException e) {
                intValue = Color.RED;
            }
            return intValue;
        }
    }

    public void setValue(int intValue) {
        this.value = String.valueOf(intValue);
    }
}
