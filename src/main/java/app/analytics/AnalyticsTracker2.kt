/*
 * Routes app analytics either to another tracker plus its observers, or to Firebase Analytics,
 * depending on which constructor built the instance. The kind field records that choice, and
 * target and delegate hold differently typed objects for each kind, so every public method casts
 * them inside its when branch. In kind 0 each call is forwarded to the delegate first, and screen,
 * end, log and timing calls are then echoed to the observers with a symbol prefix. In kind 1
 * screen views and events become Firebase events built through buildParams, while end, property
 * and timing calls do nothing.
 */
package app.analytics

import android.content.Context
import androidx.collection.ArrayMap
import androidx.core.os.bundleOf
import app.screens.ScreenEvent
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import java.util.UUID

class AnalyticsTracker2 {
    val target: Any
    val delegate: Any
    val kind: Int

    /**
     * Kind 0: target is the tracker whose observers are notified, and delegate is the tracker that
     * does the sending; chains can nest, since delegate may itself be a kind-0 instance.
     */
    constructor(properties: AnalyticsTracker, delegate: AnalyticsTracker2) {
        kind = 0
        target = properties
        this.delegate = delegate
    }

    constructor(context: Context) {
        kind = 1
        val sharedPreferences = context.getSharedPreferences("deviceInfo", Context.MODE_PRIVATE)
        val string: String
        if (sharedPreferences.contains("deviceId")) {
            string = sharedPreferences.getString("deviceId", "") ?: ""
        } else {
            // First run only: a random UUID becomes the device id. It is saved with apply, which
            // writes in the background, and is used at once without being read back.
            val uuid = UUID.randomUUID()
            sharedPreferences.edit().putString("deviceId", uuid.toString()).apply()
            string = uuid.toString()
        }
        delegate = string
        target = Firebase.analytics
    }

    private fun noteEvent(screenId: String, properties: Map<String, Any?>): Unit {
    }

    private fun logMarker(message: String): Unit {
    }

    private fun logProperty(key: String, value: String): Unit {
    }

    fun trackScreen(trackingInfo: ScreenEvent): Unit {
        when (kind) {
            0 -> {
                (delegate as AnalyticsTracker2).trackScreen(trackingInfo)
                (target as AnalyticsTracker).observers?.forEach { observer ->
                    observer.log("\ud83d\udc40 $trackingInfo", trackingInfo.params)
                }
            }
            else -> {
                val firebaseAnalytics = target as FirebaseAnalytics
                val page = trackingInfo.name
                page.replace("-", "_")
                // The hyphen replacement happens inside buildParams on string values, so a screen
                // named "note-editor" is sent as page "note_editor" under the event "PAGE_VIEW".
                val params = buildParams(mapOf("page" to page)).toList().toTypedArray()
                val bundle = bundleOf(*params)
                firebaseAnalytics.logEvent("PAGE_VIEW", bundle)
            }
        }
    }

    fun endEvent(eventName: String, eventProperties: Map<String, Any?>): Unit {
        when (kind) {
            0 -> {
                (delegate as AnalyticsTracker2).endEvent(eventName, eventProperties)
                (target as AnalyticsTracker).observers?.forEach { observer ->
                    observer.log("\ud83d\uded1 $eventName", eventProperties)
                }
            }
        }
    }

    fun logEvent(eventId: String, params: Map<String, Any?>): Unit {
        when (kind) {
            0 -> {
                (delegate as AnalyticsTracker2).logEvent(eventId, params)
                (target as AnalyticsTracker).observers?.forEach { observer ->
                    observer.log("\ud83d\udcdd $eventId", params)
                }
            }
            else -> {
                val firebaseAnalytics = target as FirebaseAnalytics
                // Firebase event names accept only letters, digits and underscores, so
                // "Sharing-Miro-Completed" is sent as "Sharing_Miro_Completed".
                val name = eventId.replace("-", "_")
                val pairs = buildParams(params).toList().toTypedArray()
                val bundle = bundleOf(*pairs)
                firebaseAnalytics.logEvent(name, bundle)
            }
        }
    }

    /**
     * Takes the same Firebase path as logEvent, but in kind 0 the observers are not told.
     */
    fun recordEvent(eventId: String, params: Map<String, Any?>): Unit {
        when (kind) {
            0 -> {
                (delegate as AnalyticsTracker2).recordEvent(eventId, params)
            }
            else -> {
                val firebaseAnalytics = target as FirebaseAnalytics
                val name = eventId.replace("-", "_")
                val pairs = buildParams(params).toList().toTypedArray()
                val bundle = bundleOf(*pairs)
                firebaseAnalytics.logEvent(name, bundle)
            }
        }
    }

    fun setProperty(propertyName: String, propertyValue: String?): Unit {
        when (kind) {
            0 -> {
                (delegate as AnalyticsTracker2).setProperty(propertyName, propertyValue)
            }
        }
    }

    fun startTiming(eventName: String): Unit {
        when (kind) {
            0 -> {
                val eventProperties = emptyMap<String, Any?>()
                (delegate as AnalyticsTracker2).startTiming(eventName)
                (target as AnalyticsTracker).observers?.forEach { observer ->
                    observer.log("\u23f1\ufe0f $eventName", eventProperties)
                }
            }
        }
    }

    // Adds the device id and replaces "-" with "_" in keys and string values; null values are dropped
    fun buildParams(map: Map<String, *>): ArrayMap<String, Any> =
        ArrayMap<String, Any>(map.size).apply {
            // Only valid for kind 1, where delegate holds the device id string; in kind 0 this
            // cast throws ClassCastException. The id is written first, so a caller key "device_id"
            // or "device-id" overwrites it. Example: {"board-id": "a-b", "x": null} gives
            // {device_id: id, board_id: "a_b"}.
            put("device_id", delegate as String)
            map.entries.forEach { entry ->
                val value = entry.value
                if (value != null) {
                    put(entry.key.replace("-", "_"), if (value is String) value.toString().replace("-", "_") else value)
                }
            }
        }
}
