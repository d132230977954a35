/*
 * Converts Locale objects to and from BCP 47 language tags.
 */
package com.quaranix.postit.archiver.model

import java.util.Locale

val Locale.languageTag: String
    get() = toLanguageTag()

fun localeFromLanguageTag(languageTag: String): Locale =
        Locale.forLanguageTag(languageTag)
