package app.library

import androidx.activity.result.ActivityResultCallback
import androidx.lifecycle.viewModelScope
import app.analytics.CanceledState
import app.identity2.AuthCanceled
import app.identity2.AuthError
import app.identity2.AuthResult
import app.identity2.Authenticated
import app.navigation.BoardCreated2
import app.navigation.CreationEvent
import app.navigation.FeedbackArguments
import app.navigation.FeedbackRequested
import app.navigation.GroupCreated
import app.navigation.ImportError
import app.navigation.ShortcutCreated
import app.results.show
import app.net.auth.NetworkError
import app.net.auth.UnknownError
import app.widget.DismissCallback
import com.quaranix.postit.feature.library.LibraryFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.io.IOException

/**
 * kind 0 handles creation events and any other value handles sign-in results. The same instance
 * also acts as a dialog dismiss callback.
 */
class LibraryResultCallback(val fragment: LibraryFragment, val kind: Int) : ActivityResultCallback<Any?>, DismissCallback {
	override fun onActivityResult(arg: Any?) {
		when(kind) {
			0 -> {  // Handle creation event
                arg as CreationEvent
                when (arg) {

                    is ImportError -> {
                        // Import errors are shown through the capture preview error listener.
                        fragment.capturePreviewErrorListener.show(arg)
                    }

                    FeedbackRequested -> {
                        fragment.captureLauncher.launch(FeedbackArguments(fragment.screenName))
                    }

                    is BoardCreated2,
                    is GroupCreated,
                    ShortcutCreated -> { }
                }
            }
			else -> {  // Handle sign in result
                    // The failure dialog is read before the result is cast, even when the result
                    // is not an error.
                    val dialog = fragment.signUpFailureDialog

                    arg as AuthResult
                    when (arg) {
                        is AuthCanceled -> {
                             fragment.analytics.trackUserAccountLogin(CanceledState.Canceled)
                         }
                        is Authenticated -> {
                            val authCode = arg.authCode
                            fragment.model.apply {
                                // updateIdentity runs on the IO dispatcher with the returned auth
                                // code.
                                viewModelScope.launch(Dispatchers.IO) { updateIdentity(authCode) }
                            }
                        }
                        is AuthError -> {
                            // Login errors are tracked before the failure dialog is shown.
                            fragment.analytics.trackUserAccountLogin(CanceledState.Error)
                            val networking = fragment.networking
                            val ex = arg.error
                            // Only an error that is not an I/O failure while online is reported as unknown
                            if (ex !is IOException && networking.isOnline()) {
                                dialog.show(UnknownError(ex))
                            } else {
                                dialog.show(NetworkError(ex))
                            }
                        }
                    }
                }
        }
	}

	override fun onDismiss()  {
		// Dismissing the dialog clears the selection state by setting it to null.
		fragment.model.selectionState.value = null
	}
}
