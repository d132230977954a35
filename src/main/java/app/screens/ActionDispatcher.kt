package app.screens

import app.board4.GroupNameEditText

class ActionDispatcher(val actionId: Int,
                       val receiver: Any?): (Any?) -> Any? {

	override fun invoke(p1: Any?): Any? {
		// Selects the behaviour by actionId, and each branch casts receiver and p1 to the types it
		// expects, so a mismatched pair throws a cast error.
		when (actionId) {
			// Kind 3; the other kinds are in ActionDispatcherRest.
			else -> {
				val edit = receiver as GroupNameEditText
				edit.selectAll()

			}
		}
		// Every branch except 1 returns Unit.
		return Unit
	}
}
