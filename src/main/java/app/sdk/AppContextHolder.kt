package app.sdk

import android.content.Context

/**
 * Holds the application context for the helpers that have no other way to reach it (crash and
 * ANR report files). The application sets it once at start.
 */
object AppContextHolder {
    lateinit var context: Context
}
