// Replaces com.google.firebase.crashlytics.CustomKeysAndValues (Firebase Crashlytics, not served by the
// registry): the keys recorded with one exception.
package com.google.firebase.crashlytics

class CustomKeysAndValues private constructor(val keysAndValues: Map<String, String>) {

    class Builder {
        private val values = LinkedHashMap<String, String>()

        fun putString(key: String, value: String): Builder = apply { values[key] = value }

        fun putInt(key: String, value: Int): Builder = apply { values[key] = value.toString() }

        fun build(): CustomKeysAndValues = CustomKeysAndValues(LinkedHashMap(values))
    }
}
