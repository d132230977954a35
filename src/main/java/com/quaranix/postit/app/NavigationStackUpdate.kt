/*
 * Applies a navigation to the history stack, where the Deque's head is the top, according to the
 * mode's ordinal: 0 pushes, 1 replaces the top, 2 rebuilds the stack as the destination's chain of
 * ancestors, 3 clears it and pushes. Modes 0 and 1 first try popToExisting, so a root destination
 * already on the stack is brought back to the top instead of pushed again. The branches depend on
 * the declaration order of NavigationMode.
 */
package com.quaranix.postit.app

import app.navigation2.Destination
import app.navigation2.RootDestination
import app.ui2.NavigationMode
import java.util.Deque

class NavigationStackUpdate(
    private val mode: NavigationMode,
    private val destination: Destination,
    navigator: AppNavigatorImpl
) : (Deque<AppNavigatorImpl.HistoryEntry>) -> Unit {

    override fun invoke(stack: Deque<AppNavigatorImpl.HistoryEntry>) {
        when (mode.ordinal) {
            0 -> {
                if (popToExisting(stack, destination)) return
                stack.push(AppNavigatorImpl.HistoryEntry(destination))
            }
            1 -> {
                if (popToExisting(stack, destination)) return
                // A pop on an empty Deque throws NoSuchElementException, hence the check.
                if (!stack.isEmpty()) {
                    stack.pop()
                }
                stack.push(AppNavigatorImpl.HistoryEntry(destination))
            }
            2 -> {
                // the destination and its ancestors, root first
                val additions = buildList {
                    var current: Destination? = destination
                    while (current != null) {
                        add(current)
                        current = AppNavigatorImpl.resolveParentDestination(current)
                    }
                    reverse()
                }.listIterator(0)
                // Walks the stack from bottom to top, matching the additions' root-first order.
                val existing = stack.descendingIterator()
                // keep the entries at the bottom of the stack that already match the ancestors
                while (additions.hasNext() && existing.hasNext()) {
                    // Example: stack bottom to top A, X, Y with additions A, B, C: A matches, X
                    // differs and is removed, and previous() steps back so B is pushed later.
                    if (!additions.next().isSameDestination(existing.next().destination)) {
                        existing.remove()
                        additions.previous()
                        break
                    }
                }
                // Removes every entry above the first mismatch, or above the full match when the
                // stack was longer than the chain.
                while (existing.hasNext()) {
                    existing.next()
                    existing.remove()
                }
                while (additions.hasNext()) {
                    stack.push(AppNavigatorImpl.HistoryEntry(additions.next()))
                }
            }
            3 -> {
                stack.clear()
                stack.push(AppNavigatorImpl.HistoryEntry(destination))
            }
            else -> throw NoWhenBranchMatchedException()
        }
    }
}

/**
 * If [destination] is a root destination that is already on the stack, pops the entries above it and returns true.
 */
private fun popToExisting(stack: Deque<AppNavigatorImpl.HistoryEntry>, destination: Destination): Boolean {
    // Non-root destinations never match; true is also returned when the destination is already on
    // top, with nothing popped.
    if (destination !is RootDestination || !stack.any { it.destination.isSameDestination(destination) }) {
        return false
    }
    var top = stack.peek()
    while (top != null && !top.destination.isSameDestination(destination)) {
        stack.pop()
        top = stack.peek()
    }
    return true
}
