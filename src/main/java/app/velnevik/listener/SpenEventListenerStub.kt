/*
 * Receives Binder transactions under a fixed interface descriptor, decodes an optional
 * TimedSamples payload, and passes it to the holder's current recognizer. The recognizer's result
 * goes to each of its listeners, and any failure goes to ErrorReporter instead of back to the
 * caller.
 */
package app.velnevik.listener

import android.os.Binder
import android.os.IBinder
import android.os.Parcel
import app.content.ErrorReporter
import holder.ListenerHolder
import app.coroutines.GestureRecognizer

class SpenEventListenerStub(@JvmField val host: ListenerHolder) :
    Binder(),
    ImageOrientation {

    init {
        // Registering the descriptor lets same-process lookups get this object directly instead of
        // a proxy.
        attachInterface(this, "com.samsung.android.sdk.velnevik.ISpenEventListener")
    }

    override fun asBinder(): IBinder = this

    override fun onTransact(code: Int, data: Parcel, reply: Parcel, flags: Int): Boolean =
        when (code) {
            IBinder.INTERFACE_TRANSACTION -> {
                reply.writeString("com.samsung.android.sdk.velnevik.ISpenEventListener")
                true
            }

            // Transaction 1 hands one incoming event to the recognizer and its listeners
            1 -> {
                data.enforceInterface("com.samsung.android.sdk.velnevik.ISpenEventListener")
                // A nonzero leading int marks a present payload; zero gives null, which
                // recognizeSafe still receives.
                val arg = if (data.readInt() != 0) TimedSamples.CREATOR.createFromParcel(data) else null
                // The recognizer is read on each call; if it is null, the event is dropped.
                val recognizer = host.recognizer as GestureRecognizer?
                if (recognizer != null) {
                    runCatching { recognizer.recognizeSafe(arg) }
                        .onSuccess { result -> recognizer.listeners.forEach { it(result) } }
                        .onFailure { ErrorReporter.report(it) }
                }
                // Reached even after failure or a null recognizer, so the caller always gets a
                // clean reply.
                reply.writeNoException()
                true
            }

            else -> super.onTransact(code, data, reply, flags)
        }
}
