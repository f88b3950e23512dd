/*
 * Parses a dotted version name into major, minor and an optional patch number, and orders versions
 * by those numbers. A name that is empty or cannot be parsed is kept but left invalid. Any
 * comparison involving an invalid version returns 0, so isOlderThan is false for it.
 */
package com.privolor.keyboard.theme.supercolor.helper;

import android.util.Log;

import com.privolor.keyboard.theme.utils.StringUtils;

public class AppVersion implements Comparable<AppVersion> {
    private String versionName;

    private int major;
    private int minor;
    private int patch;

    private boolean valid;

    public AppVersion(String versionName) {
        this.versionName = versionName;
        if (!isValidVersion(versionName)) {
            return;
        }
        // The "-debug" suffix is stripped before splitting, e.g. "1.62.6-debug" gives 1, 62 and 6.
        this.versionName = versionName.replace("-debug", "");

        String[] vals = this.versionName.split("\\.");
        if (vals.length < 2) {
            Log.w("AppVersion", "error version " + this.versionName + " does not comply with staged format, needs to be x.y.z or x.y");
            return;
        }
        // A non-numeric part such as "1.x" stops parsing with valid still false; any fields
        // already parsed stay set but are ignored by compareTo.
        try {
            major = Integer.parseInt(vals[0]);
            minor = Integer.parseInt(vals[1]);
            // A missing patch becomes -1, so "1.62" orders before "1.62.0".
            patch = vals.length >= 3 ? Integer.parseInt(vals[2]) : -1;
        } catch (Exception e) {
            Log.e("AppVersion", "parseInt", e);
            return;
        }
        valid = true;
    }

    @Override
    public int compareTo(AppVersion other) {
        if (!valid || !other.valid) {
            return 0;
        }
        if (major != other.major) {
            return Integer.compare(major, other.major);
        }
        if (minor != other.minor) {
            return Integer.compare(minor, other.minor);
        }
        if (patch != other.patch) {
            return Integer.compare(patch, other.patch);
        }
        return 0;
    }

    boolean isOlderThan(AppVersion other) {
        return compareTo(other) < 0;
    }

    boolean isValidVersion(String version) {
        return StringUtils.isNotEmpty(version);
    }
}
