/*
 * Kind 0 wires the presenter's save and restore into a StateRestorationScope; any other kind
 * clears its save job.
 */
package app.capture.detail

import app.scope.StateRestorationScope

public class StateRestorer(private val owner: CaptureDetailsPresenter, private val kind: Int) : (Any?) -> Unit {
	override fun invoke(arg: Any?) {
		when (kind) {
			0 -> {
				val scope = arg as StateRestorationScope
				scope.save = { owner.saveState() }
				scope.restore = { owner.restoreState(it) }
			}
			else -> owner.replaceSaveJob(null)
		}
	}
}
