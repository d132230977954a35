package com.quaranix.postit.archiver.model

import java.util.Locale

/** Data about archive file's version.

 * It is possible to compare versions of this type (i.e. newer versions are
 * "greater" than older ones).
 */
data class Version(val major: Int,
                   val minor: Int,
                   val development: Int? = null) : Comparable<Version> {

    /**
     * Example: Version(4, 1, 3) prints "4.1-dev03"; Locale.ROOT keeps the digits ASCII whatever
     * the default locale.
     */
    override fun toString(): String =
            "$major.$minor${development?.let { "-dev%02d".format(Locale.ROOT, it) } ?: ""}"

    // Version comparison support
    override fun compareTo(other: Version): Int =
            compareValuesBy(this, other, { it.major }, { it.minor }, { it.development })

    /**
     * Getters build a new instance on each access; equality is by value, so comparisons still
     * work.
     */
    companion object {
        val v1_0 get() = Version(1, 0)
        val v2_0 get() = Version(2, 0)
        val v3_0 get() = Version(3, 0)
        val v4_0 get() = Version(4, 0)
        val v4_1 get() = Version(4, 1)
        val v4_2 get() = Version(4, 2)
        val v5_0 get() = Version(5, 0)
        val v6_0 get() = Version(6, 0)
        val v6_1 get() = Version(6, 1)
        val v6_2 get() = Version(6, 2)
        val v6_3 get() = Version(6, 3)
        val v7_0 get() = Version(7, 0)

        // current is the version written by this code; raise it together with a new constant.
        val current get() = v7_0
    }
}
