// Replaces com.google.firebase.installations.FirebaseInstallationsException (Firebase Installations, not
// served by the registry); nothing here raises it, the code only tells it apart.
package com.google.firebase.installations

import com.google.firebase.FirebaseException

class FirebaseInstallationsException(message: String) : FirebaseException(message)
