// Replaces the Firebase Analytics KTX extension com.google.firebase.analytics.ktx.analytics (not served by
// the registry): the process-wide FirebaseAnalytics replacement.
package com.google.firebase.analytics.ktx

import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.ktx.Firebase

val Firebase.analytics: FirebaseAnalytics
    get() = FirebaseAnalytics.instance
