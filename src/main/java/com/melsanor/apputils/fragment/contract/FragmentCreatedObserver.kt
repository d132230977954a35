/*
 * Checks, when a fragment is created, that it matches its listener: the listener must still be
 * registered, and the fragment must use the expected FragmentManager, the listener's tag and, when
 * a callback is set, the listener's request key.
 */
package com.melsanor.apputils.fragment.contract

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import app.ui.util.BooleanStrings.Companion.getRequestKey

internal class FragmentCreatedObserver(
    private val fragment: Fragment,
    private val fragmentManager: FragmentManager,
    private val registrationError: IllegalStateException,
    private val listener: FragmentContractListenerCreator
) : DefaultLifecycleObserver {
    override fun onCreate(owner: LifecycleOwner) {
        val source = listener.also {
            check(it.registered) { "You cannot unregister after creating a fragment as it will leak the result object." }
        }
        try {
            check(fragment.parentFragmentManager == fragmentManager) { "The fragment $fragment was added to the wrong fragment manager." }
            check(fragment.tag == source.tag) { "Fragment $fragment was added with tag ${fragment.tag} but must be added with tag ${source.tag}"}

            check(source.resultCallback == null || fragment.getRequestKey() == source.requestKey) {
                "Fragment $fragment had its request key overridden to ${fragment.getRequestKey()}. This is not supported."
            }
        } catch (ex: Exception) {
            // The first failure becomes the stored registration error's cause and that error is
            // thrown; once it has a cause, later failures throw as they are.
            if (registrationError.cause != null) throw ex

            registrationError.initCause(ex)
            throw registrationError
        } finally {
            // Detaches even when a check in the try throws.
            fragment.lifecycle.removeObserver(this)
        }
    }
}
