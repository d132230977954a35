package app.library

import androidx.activity.result.ActivityResultCallback
import app.analytics.AnalyticsTracker
import app.analytics.AuthResult as CanceledState
import app.identity2.Cancelled as AuthCanceled
import app.identity2.Error as AuthError
import app.identity2.AuthResult
import app.identity2.Authenticated
import app.navigation.BoardCreated2
import app.navigation.GroupCreated
import app.navigation.ImportError
import app.util2.show
import app.net.auth.NetworkError
import app.net.auth.UnknownError
import com.quaranix.postit.feature.library.LibraryFragment
import kotlinx.coroutines.Dispatchers
import java.io.IOException

/**
 * kind 0 handles the capture preview's results and any other value handles sign-in results.
 */
class LibraryResultCallback(val fragment: LibraryFragment, val kind: Int) : ActivityResultCallback<Any?> {
	override fun onActivityResult(arg: Any?) {
		when(kind) {
			0 -> {  // Handle creation event
                when (arg) {

                    is ImportError -> {
                        // Import errors are shown through the capture preview error listener.
                        fragment.capturePreviewErrorListener.show(arg)
                    }

                    is BoardCreated2,
                    is GroupCreated -> { }
                }
            }
			else -> {  // Handle sign in result
                    // The failure dialog is read before the result is cast, even when the result
                    // is not an error.
                    val dialog = fragment.signUpFailureDialog
                    val analytics = fragment.analytics as AnalyticsTracker

                    arg as AuthResult
                    when (arg) {
                        is AuthCanceled -> {
                             analytics.trackUserAccountLogin(CanceledState.Cancelled)
                         }
                        is Authenticated -> {
                            // The sign-in runs on the IO dispatcher with the returned auth code.
                            fragment.presenter.signIn(arg.authCode, Dispatchers.IO)
                        }
                        is AuthError -> {
                            // Login errors are tracked before the failure dialog is shown.
                            analytics.trackUserAccountLogin(CanceledState.Failure)
                            val networking = fragment.viewStateHelper
                            val ex = arg.error
                            // Only an error that is not an I/O failure while online is reported as unknown
                            if (ex !is IOException && networking.isOnline) {
                                dialog.show(UnknownError(ex))
                            } else {
                                dialog.show(NetworkError(ex))
                            }
                        }
                    }
                }
        }
	}
}
