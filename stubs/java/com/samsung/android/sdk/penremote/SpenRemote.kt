// Stand-in for the Samsung S Pen Remote SDK (com.samsung.android.sdk.penremote), which no package registry serves: a device with no S Pen framework (as here) offers no feature and refuses to connect.
package com.samsung.android.sdk.penremote

import android.content.Context

class SpenRemote private constructor() {
    var isConnected: Boolean = false
        private set

    /** Whether the device offers [type] (FEATURE_TYPE_BUTTON or FEATURE_TYPE_AIR_MOTION). */
    fun isFeatureEnabled(type: Int): Boolean = false

    fun connect(context: Context, callback: ConnectionResultCallback) {
        callback.onFailure(Error.UNSUPPORTED_DEVICE)
    }

    fun disconnect(context: Context) {
        isConnected = false
    }

    interface ConnectionResultCallback {
        fun onSuccess(manager: SpenUnitManager)

        fun onFailure(error: Int)
    }

    object Error {
        const val UNSUPPORTED_DEVICE = -1
        const val CONNECTION_FAILED = -2
    }

    companion object {
        const val FEATURE_TYPE_BUTTON = 0
        const val FEATURE_TYPE_AIR_MOTION = 1

        private val instance = SpenRemote()

        @JvmStatic
        fun getInstance(): SpenRemote = instance
    }
}
