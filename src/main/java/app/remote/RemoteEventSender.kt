/*
 * Sends one event bundle to a remote service in one of two packages and reports the outcome as a
 * ServiceResult. sendEvents finds the target with resolveServiceIntent, binds, waits on the
 * connection's latch, then calls handleEvents through the binder. Once CrashGuard tracks this
 * object both methods return null, and any other throwable is reported and also turns into null.
 */
package app.remote

import android.content.Context
import android.content.Intent
import android.os.RemoteException
import app.crash2.CrashGuard
import app.receiver.RemoteServiceFactory
import app.renderer.SignatureVerifier
import app.sdk.AppContextHolder
import java.util.concurrent.TimeUnit

object RemoteEventSender {

  var cachedResult: Boolean? = null
  fun sendEvents(event: RemoteEvent,
                 eventName: String, args: List<*>) : ServiceResult? {
    if (CrashGuard.isTracked(this)) return null
    try {
      val result = ServiceResult.SERVICE_NOT_AVAILABLE
      val context = AppContextHolder.appContext()
      val serviceIntent = resolveServiceIntent(context) ?: return result
      val serviceConnection = LatchServiceConnection()
      if (context.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE)) {
        try {
          // The wait lasts at most five seconds; on timeout binder is still null and
          // SERVICE_NOT_AVAILABLE is returned after unbinding.
          serviceConnection.connectedLatch.await(5L, TimeUnit.SECONDS)
          val binder = serviceConnection.binder
          binder?.let {
            val remoteService = RemoteServiceFactory.fromBinder(binder)
            val bundle = EventBundleFactory.build(event, eventName, args)
            bundle?.let {
              remoteService.handleEvents(it)
              "Successfully sent events to the remote service: $it"
            }
            // Returned even when the bundle factory gives null and nothing is sent.
            return ServiceResult.OPERATION_SUCCESS
          }
          return result
        } catch (e: InterruptedException) {
        } catch (e: RemoteException) {
        } finally {
          context.unbindService(serviceConnection)
        }
        // Reached only after an interrupt or RemoteException, both caught without logging.
        return ServiceResult.SERVICE_ERROR
      }
      // bindService returned false; the connection is still unbound before SERVICE_ERROR is
      // returned.
      context.unbindService(serviceConnection)
      return ServiceResult.SERVICE_ERROR
    } catch (e: Throwable) {
      CrashGuard.report(this, e)
      return null
    }
  }

  fun resolveServiceIntent(context: Context) : Intent? {

    try {
      if (!CrashGuard.isTracked(this)) {
        val packageManager = context.packageManager
        if (packageManager != null) {
          //Prioritize the Katana's Service but if not, fall to Wakizashi
          val intentKatana = Intent("ReceiverService").apply {
            `package` = "com.facebook.katana"
          }
          val katanaResolveInfo = packageManager.resolveService(intentKatana, 0)
          // The first package wins only if it resolves the service and passes the signature check;
          // otherwise the second is tried by the same rule, and null means neither qualified.
          if (katanaResolveInfo != null && SignatureVerifier.verify(context, "com.facebook.katana")) {
            return intentKatana
          }
          val intentWakizasi = Intent("ReceiverService").apply {
            `package` = "com.facebook.wakizashi"
          }
          val wakizasiResolveInfo = packageManager.resolveService(intentWakizasi, 0)
          if (wakizasiResolveInfo != null && SignatureVerifier.verify(context, "com.facebook.wakizashi")) {
            return intentWakizasi
          }
        }
      }
    } catch (e: Throwable) {
      CrashGuard.report(this, e)
    }
    return null
  }
}
