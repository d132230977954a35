package com.quaranix.postit.feature.settings

import android.app.Activity
import android.content.Intent
import android.net.Uri
import app.integration.auth.Success
import okhttp3.OkHttpClient
import okhttp3.Request
import org.robolectric.Shadows.shadowOf
import stubs.identity.IdentityServer
import android.view.View
import android.view.ViewGroup
import com.quaranix.postit.common.ui.ListItem
import com.quaranix.postit.common.ui.WatchableTextView
import com.quaranix.postit.idleUntil

/** The settings rows under [view], in layout order. */
fun listItems(view: View): List<ListItem> = when (view) {
    is ListItem -> listOf(view)
    is ViewGroup -> (0 until view.childCount).flatMap { listItems(view.getChildAt(it)) }
    else -> emptyList()
}

/** A settings row's title. */
fun title(item: ListItem) = (item.views.tertiaryView as WatchableTextView).text.toString()

/** The row titled [title] of [activity]'s screen, once it shows. */
fun row(activity: Activity, title: String): ListItem {
    lateinit var found: ListItem
    idleUntil { listItems(activity.window.decorView).firstOrNull { title(it) == title }?.let { found = it } != null }
    return found
}

/** Answers the sign-in page that [activity] started with the code that [server]'s page redirects with. */
fun signInThroughTheServer(activity: Activity, server: IdentityServer) {
    val started = shadowOf(activity).nextStartedActivityForResult
    val page = started.intent.getParcelableExtra<Uri>("authUri")!!
    val redirect = OkHttpClient.Builder().followRedirects(false).build()
        .newCall(Request.Builder().url(server.baseUrl + page.encodedPath!!.removePrefix("/") + "?" + page.encodedQuery).build())
        .execute().use { it.header("Location")!! }
    shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, Intent().putExtra("result", Success(Uri.parse(redirect))))
}
