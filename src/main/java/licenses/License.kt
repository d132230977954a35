package licenses

/**
 * The licence text shown under an attribution.
 */
class License(val text: String) {
    companion object {
        /** The licence of the default (toolkit) attribution. */
        @JvmField
        val DEFAULT = License("All rights reserved.")

        @JvmField
        val BONAPPUTILS = DEFAULT

        @JvmField
        val OFL_1_1 = License("SIL Open Font License, Version 1.1")

        @JvmField
        val MIT = License("The MIT License")

        @JvmField
        val BSD_2 = License("BSD 2-Clause License")

        @JvmField
        val BSD_3 = License("BSD 3-Clause License")

        @JvmField
        val APACHE_2 = License("Apache License, Version 2.0")
    }
}
