/*
 * Groups client credentials with the authorization and redirect URIs as one value.
 */
package com.quaranix.postit.feature.miro.api

import android.net.Uri

data class MiroApiConfig(
    val clientId: String,
    val clientSecret: String,
    val authUri: Uri,
    val redirectUri: Uri
)
