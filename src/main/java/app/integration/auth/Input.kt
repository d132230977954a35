/*
 * Bundles the auth URI, a sample redirect URI and optional Custom Tabs settings.
 */
package app.integration.auth

import android.net.Uri
import androidx.browser.customtabs.CustomTabsIntent

data class Input(val authUri: Uri, val exampleRedirectUri: Uri, val customTabsIntent: CustomTabsIntent?)
