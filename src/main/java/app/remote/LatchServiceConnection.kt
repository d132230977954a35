/*
 * Lets a caller block until a bind finishes: the latch opens once, either after a binder has been
 * stored or on a null binding, which leaves binder null.
 */
package app.remote

import android.content.ComponentName
import android.content.ServiceConnection
import android.os.IBinder
import java.util.concurrent.CountDownLatch

class LatchServiceConnection : ServiceConnection {
    val connectedLatch = CountDownLatch(1)
    var binder: IBinder? = null

    override fun onServiceConnected(name: ComponentName, serviceBinder: IBinder) {
        binder = serviceBinder
        connectedLatch.countDown()
    }

    override fun onServiceDisconnected(name: ComponentName) {
        // Intentionally empty
    }

    override fun onNullBinding(name: ComponentName) {
        connectedLatch.countDown()
    }
}
