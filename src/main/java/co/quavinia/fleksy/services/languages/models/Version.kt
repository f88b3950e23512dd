/*
 * A three-part version built from integer lists, ordered by major, then minor, then patch, and
 * printed as dotted text.
 */
package co.quavinia.fleksy.services.languages.models

import kotlin.jvm.JvmStatic

data class Version(
        val major: Int,
        val minor: Int = 0,
        val patch: Int = 0) : Comparable<Version> {

    companion object {
        @JvmStatic
        fun parse(versionList: List<Int>): Version {
            // Missing positions default to 0, so [2] gives 2.0.0 and [] gives 0.0.0; elements past
            // the third are ignored.
            val major = if (0 in versionList.indices) versionList[0] else 0
            val minor = if (1 in versionList.indices) versionList[1] else 0
            val patch = if (2 in versionList.indices) versionList[2] else 0
            return Version(major, minor, patch)
        }
    }

    /**
     * Minor only counts when majors match, so 1.10.0 ranks above 1.9.5.
     */
    override fun compareTo(other: Version): Int {
        if (major == other.major) {
            if (minor == other.minor) {
                return patch.compareTo(other.patch)
            } else {
                return minor.compareTo(other.minor)
            }
        } else {
            return major.compareTo(other.major)
        }
    }

    /**
     * Patch is dropped: 1.2.7 gives 1.2f.
     */
    fun toFloat(): Float {
        return (major.toString() + "." + minor).toFloat()
    }

    override fun toString(): String {
        // Always three parts, so parse([3]) prints "3.0.0".
        return "$major.$minor.$patch"
    }
}
