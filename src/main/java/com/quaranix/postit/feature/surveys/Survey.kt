package com.quaranix.postit.feature.surveys

import java.time.Instant
import okhttp3.HttpUrl

/** A survey and its related settings.
 *
 * @property id The unique ID of the survey.
 * @property url The URL of the surveys website for this survey.
 * @property title The title of the survey.
 * @property positiveButton The display text for the positive button in the survey dialog.
 * @property negativeButton The display text for the negative button in the survey dialog.
 * @property description The description text for the survey.
 * @property triggers The triggers from the app that are used to determine if the survey can be
 *  activated, at least one trigger has to be specified.
 * @property expirationDate The date when the survey expires.
 * @property platforms The platform-specific settings that impact the survey visibility.
 * @property minDaysSinceLastSurvey The minimum number of days required between this survey and the
 *  last active survey.
 * @property probability The probability the survey can be shown rather than suppressed.
 */
data class Survey(
    val id: String,
    val url: HttpUrl,
    val title: String,
    val positiveButton: String,
    val negativeButton: String,
    val description: String,
    val triggers: Set<String>,
    val expirationDate: Instant,
    val platforms: Map<String, Platform>,
    val minDaysSinceLastSurvey: Int,
    val probability: Float,
) {
    /**
     * A survey with no triggers could never be activated, so construction fails with
     * IllegalArgumentException instead.
     */
    init
    {
        require(triggers.isNotEmpty()) {"Triggers cannot be empty"}
    }

    /** The platform-specific settings of the survey.
     *
     * @property minVersion The min version of the platform required on the device.
     */
    data class Platform(val minVersion: Version)
    {
        companion object {
            /** Wildcard value for `platforms`. */
            const val wildcard = "*"

            /** Android in `platforms` */
            const val android = "android"
        }

        /** A semantic version value, used for `Platform.minVersion`
         *
         * @property major The major version value.
         * @property minor The minor version value.
         * @property patch The patch version value.
         */
        data class Version(val major: Int, val minor: Int, val patch: Int = 0) : Comparable<Version>
        {
            /**
             * A zero patch is omitted, so Version(1, 2, 0) prints "1.2" and Version(1, 2, 3)
             * prints "1.2.3".
             */
            override fun toString(): String
            {
                val string = StringBuilder()
                string.append(major)
                string.append('.')
                string.append(minor)
                if (patch > 0)
                {
                    string.append('.')
                    string.append(patch)
                }
                return string.toString()
            }

            /**
             * Compares major, then minor, then patch, taking the first non-zero result; 1.10.0 is
             * greater than 1.9.5 because the parts compare as numbers, not text.
             */
            override fun compareTo(other: Version): Int = major.compareTo(other.major).takeIf { it != 0 }
                ?: minor.compareTo(other.minor).takeIf { it != 0 }
                ?: patch.compareTo(other.patch)

            companion object
            {
                // The lowest possible version, 0.0.0, which every other version is greater than or
                // equal to.
                val min = Version(0, 0, 0)

                // Accepts "major.minor" with an optional ".patch" and an optional suffix after a
                // hyphen, which is matched but discarded, so "2.5.1-beta" parses as 2.5.1.
                private val pattern = Regex("(\\d+)\\.(\\d+)(?:\\.(\\d+))?(?:-.*)?")

                // Whole-string matching rejects leading or trailing text; anything that fails the
                // pattern throws IllegalArgumentException rather than returning null. Digit groups
                // too large for an Int fail in toInt with NumberFormatException.
                fun fromString(string: String) =
                    pattern.matchEntire(string)?.let {
                        // An absent patch group yields an empty string, which becomes 0, so "3.4"
                        // parses as 3.4.0.
                        Version(
                            major = it.groupValues[1].toInt(),
                            minor = it.groupValues[2].toInt(),
                            patch = it.groupValues[3].let { patch -> if (patch == "") 0 else patch.toInt() }
                        )
                    } ?: throw IllegalArgumentException("'$string' is not a valid version")
            }
        }
    }
}
