/*
 * Reports shortcut use to the system ShortcutManager and, during app initialization, launches a
 * SuspendTask on the IO dispatcher with that manager; both paths do nothing if the service is
 * unavailable.
 */
package app.shortcuts

import android.app.Application
import android.content.Context
import android.content.pm.ShortcutManager

import androidx.core.content.ContextCompat

import app.content.EmojiInitializer
import app.content.Target
import app.di.AppIntents
import app.callbacks.SuspendTask

import com.quaranix.postit.PostItApplication

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import kotlinx.coroutines.Dispatchers

class AppShortcuts(val context: Context, val scope: CoroutineScope, val appContract: AppIntents) : EmojiInitializer {

	companion object {
		@JvmStatic
		fun Target.shortcutIdOf(): String =
			when (this) {
				Target.CAMERA -> "capture"
				Target.IMPORT -> "import"
				Target.CREATE_NOTE -> "createNote"
			}
	}

	fun reportShortcutUsed(target: Target) {
		ContextCompat.getSystemService(context, ShortcutManager::class.java)?.reportShortcutUsed(target.shortcutIdOf())
	}

	override fun initialize(application: Application) {
		val manager = ContextCompat.getSystemService(context, ShortcutManager::class.java) ?: return
		@Suppress("UNCHECKED_CAST")
		scope.launch(Dispatchers.IO, block = SuspendTask(application as PostItApplication, manager, this@AppShortcuts, 13) as suspend CoroutineScope.() -> Unit)
	}
}
