package com.quaranix.postit.app

import java.util.Deque

/**
 * An edit of the history stack: either pops the top entry, or replaces the top entry with an entry for its
 * parent destination.
 */
class HistoryStackEdit : (Deque<AppNavigatorImpl.HistoryEntry>) -> Unit {

    val mode: Int

    constructor() {
        mode = doOnSuccess
    }

    constructor(navigator: AppNavigatorImpl) {
        mode = undoSuccess
    }

    companion object {
        /** Pops the top entry of the stack. */
        const val doOnSuccess = 1

        /** Replaces the top entry of the stack with an entry for its parent destination. */
        const val undoSuccess = 0
    }

    override fun invoke(stack: Deque<AppNavigatorImpl.HistoryEntry>) {
        when (mode) {
            // Throws if the stack is empty.
            doOnSuccess -> stack.pop()
            // Does nothing when the stack is empty or the top entry has no parent.
            undoSuccess -> stack.peek()
                ?.destination
                ?.let {
                    AppNavigatorImpl.resolveParentDestination(it)
                        ?.let {
                            stack.pop()
                            // push inserts at the head, which is the top of a Deque used as a
                            // stack, so the parent entry is placed on top.
                            stack.push(AppNavigatorImpl.HistoryEntry(it))
                        }
                }
            else -> stack.pop()
        }
    }
}
