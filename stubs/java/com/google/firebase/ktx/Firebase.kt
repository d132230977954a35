// Replaces com.google.firebase.ktx.Firebase (Firebase common KTX, not served by the registry): the
// receiver of the KTX extension properties.
package com.google.firebase.ktx

object Firebase
