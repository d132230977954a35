/*
 * Ties a coroutine scope to window attachment: each attach adds a fresh SupervisorJob, and each
 * detach cancels it. Set scope before the first attach.
 */
package app.ui2

import android.view.View
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.plus

class ScopeAttachListener : View.OnAttachStateChangeListener {
	lateinit var scope: CoroutineScope
	override fun onViewAttachedToWindow(view: View) {
		scope = scope + SupervisorJob()
	}
	override fun onViewDetachedFromWindow(view: View) {
		scope.cancel()
	}
}
