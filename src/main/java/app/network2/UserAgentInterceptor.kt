/*
 * Builds a User-Agent string once for each interceptor instance and adds it to outgoing requests
 * that do not already carry one.
 */
package app.network2

import app.content.DeviceInfo
import info.AppInfo
import okhttp3.Interceptor
import okhttp3.Response
import java.util.Locale

class UserAgentInterceptor(appInfo: AppInfo) : Interceptor {

    /**
     * A null variant counts as release and adds nothing. Any other variant is appended with its
     * first letter title-cased. For example, variant "beta" with version "2.1" gives
     * "NotepadAndroidBeta/2.1 (device name)". An empty variant appends nothing.
     */
    private val userAgent = StringBuilder("NotepadAndroid").apply {
        (appInfo.variant ?: "release").apply {
            if (this != "release") {
                append(if (isNotEmpty()) substring(0, 1).replaceFirstChar { char ->
                    if (char.isLowerCase()) char.titlecase(Locale.ROOT) else char.toString()
                } + substring(1) else this)
            }
        }
    }.append('/').append(appInfo.versionName).append(" (").append(DeviceInfo.getDeviceName()).append(')').toString()

    override fun intercept(chain: Interceptor.Chain): Response {
        // Only adds the default User-Agent when the request has none
        return chain.proceed(
            if (chain.request().header("User-Agent") == null)
                chain.request().newBuilder().addHeader("User-Agent", userAgent).build()
            else
                chain.request()
        )
    }
}
