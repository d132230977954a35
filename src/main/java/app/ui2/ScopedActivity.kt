/*
 * Keeps three coroutine scopes tied to the activity lifecycle: each gets a new SupervisorJob in
 * onCreate, onStart or onResume and is cancelled in onDestroy, onStop or onPause. It also tracks
 * started and resumed state, ignores further activity launches until the next start, resume or
 * pause, and forwards window focus changes to BaseFragment children.
 */
package app.ui2

import android.content.Intent
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.coroutines.DispatcherSet
import com.quaranix.postit.common.ui.BaseFragment
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.plus

abstract class ScopedActivity(private val layoutRes: Int) : AppCompatActivity() {
	var isActivityStarted = false; private set
	var isActivityResumed = false; private set
	var isLaunchingActivity = false
	private var hasChangedConfig = false
	/**
	 * Each callback below replaces a scope with the same context plus a new SupervisorJob, so
	 * cancelling one cycle's scope does not stop the next.
	 */
	private var createdContext: CoroutineContext = Dispatchers.Main.immediate + DispatcherSet.handle
	private var startedContext: CoroutineContext = Dispatchers.Main.immediate + DispatcherSet.handle
	var createdScope: CoroutineScope = DispatcherSet.baseScope + createdContext
	var startedScope: CoroutineScope = DispatcherSet.baseScope + startedContext
	var resumedScope: CoroutineScope = DispatcherSet.baseScope + startedContext
	override fun finishAfterTransition() {
		// On API 27 and below, skip the exit transition once the configuration has changed.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O_MR1 && hasChangedConfig) {
			finish()
			return
		}
		super.finishAfterTransition()
	}
	override fun onConfigurationChanged(newConfig: Configuration) {
		super.onConfigurationChanged(newConfig)
		hasChangedConfig = true
	}
	override fun onCreate(savedInstanceState: Bundle?) {
		// The job is replaced before super.onCreate, so fragments restored during it already see
		// the live scope.
		createdScope = createdScope + SupervisorJob()
		super.onCreate(savedInstanceState)
		if (layoutRes != 0) {
			setContentView(layoutRes)
		}
		// A saved state means the activity was recreated, and finishAfterTransition treats that as
		// a configuration change.
		hasChangedConfig = savedInstanceState != null
	}
	override fun onDestroy() {
		createdScope.cancel()
		super.onDestroy()
	}
	override fun onPause() {
		isActivityResumed = false
		isLaunchingActivity = false
		resumedScope.cancel()
		super.onPause()
	}
	override fun onResume() {
		isActivityResumed = true
		isLaunchingActivity = false
		resumedScope = resumedScope + SupervisorJob()
		super.onResume()
	}
	override fun onStart() {
		isActivityStarted = true
		isLaunchingActivity = false
		startedScope = startedScope + SupervisorJob()
		super.onStart()
	}
	override fun onStop() {
		isActivityStarted = false
		startedScope.cancel()
		super.onStop()
	}
	override fun onWindowFocusChanged(hasFocus: Boolean) {
		super.onWindowFocusChanged(hasFocus)
		for (frag in supportFragmentManager.fragments) {
			(frag as? BaseFragment)?.onWindowFocusChanged(hasFocus)
		}
	}
	override fun startActivity(intent: Intent) {
		// Only the first launch goes through; later calls are dropped until onStart, onResume or
		// onPause clears the flag. For example, a double tap opens one screen, not two.
		if (!isLaunchingActivity) {
			super.startActivity(intent)
			isLaunchingActivity = true
		}
	}
	override fun startActivityForResult(intent: Intent, requestCode: Int) {
		if (!isLaunchingActivity) {
			super.startActivityForResult(intent, requestCode)
			isLaunchingActivity = true
		}
	}
	override fun startActivity(intent: Intent, options: Bundle?) {
		if (!isLaunchingActivity) {
			super.startActivity(intent, options)
			isLaunchingActivity = true
		}
	}
	override fun startActivityForResult(intent: Intent, requestCode: Int, options: Bundle?) {
		if (!isLaunchingActivity) {
			super.startActivityForResult(intent, requestCode, options)
			isLaunchingActivity = true
		}
	}
}
