package licenses

/**
 * The licence text shown under an attribution.
 */
class License(val text: String) {
    companion object {
        /** The licence of the default (toolkit) attribution. */
        @JvmField
        val DEFAULT = License("All rights reserved.")
    }
}
