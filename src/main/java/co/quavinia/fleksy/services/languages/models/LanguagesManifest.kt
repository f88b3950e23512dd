/*
 * Models a languages manifest that Gson reads from JSON: schema version, modification time,
 * channel list and a list of downloadable resources. Each resource stores its own and its engine
 * versions as raw integer lists. The getters turn those lists into Version values through
 * Version.parse.
 */
package co.quavinia.fleksy.services.languages.models

import co.quavinia.fleksy.services.languages.LanguageCapability
import com.google.gson.annotations.SerializedName

data class LanguagesManifest(
        @SerializedName("schema_version") val schemaVersion: Int,
        @SerializedName("last_modified") val lastModified: Long,
        val channels: List<String>,
        val resources: List<LanguageExternalResource>) {

    data class LanguageExternalResource(
            val urn: String,
            val path: String,
            val type: LanguageResourceType,
            val language: String,
            val version: List<Int>,
            @SerializedName("version_name") val versionName: String,
            @SerializedName("limit_channels") val limitChannels: List<String>?,
            @SerializedName("min_engine_version") val minEngineVersion: List<Int>?,
            @SerializedName("max_engine_version") val maxEngineVersion: List<Int>?,
            val size: Long,
            @SerializedName("last_modified") val lastModified: Long,
            val checksum: String,
            val capabilities: List<LanguageCapability>?
    ) {
        // Parsed forms of the raw version lists; same getter names, different return types on the JVM
        fun getVersion(): Version = Version.parse(version)

        /**
         * Null only when the JSON omits min_engine_version; an empty list still yields 0.0.0,
         * because parse pads missing parts with zero.
         */
        fun getMinEngineVersion(): Version? =
                if (minEngineVersion != null) Version.parse(minEngineVersion) else null

        fun getMaxEngineVersion(): Version? =
                if (maxEngineVersion != null) Version.parse(maxEngineVersion) else null

    }

    enum class LanguageResourceType {
        /**
         * The SerializedName on each constant makes Gson map the lowercase JSON values to these
         * constants.
         */
        @SerializedName("dictionary")
        DICTIONARY,
        @SerializedName("highlights")
        HIGHLIGHTS
    }
}
