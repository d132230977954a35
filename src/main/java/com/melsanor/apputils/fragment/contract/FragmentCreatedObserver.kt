package com.melsanor.apputils.fragment.contract

import androidx.fragment.app.Fragment
import androidx.fragment.app.z0_2
import androidx.lifecycle.f_2
import androidx.lifecycle.z_2
import fragmentkeys.requestKey

internal class FragmentCreatedObserver(
    private val fragment: Fragment,
    private val fragmentManager: z0_2,
    private val registrationError: IllegalStateException,
    private val listener: FragmentContractListenerCreator
) : f_2 {
    /**
     * Runs once when the fragment is created, then removes itself in the finally block.
     */
    override fun onCreate(owner: z_2) {
        val source = listener.also {
            check(it.registered) { "You cannot unregister after creating a fragment as it will leak the result object." }
        }
        try {
            check(fragment.parentFragmentManager == fragmentManager) { "The fragment $fragment was added to the wrong fragment manager." }
            check(fragment.tag == source.tag) { "Fragment $fragment was added with tag ${fragment.tag} but must be added with tag ${source.tag}"}

            // The request key is checked only when a result callback exists, since otherwise no
            // listener uses it.
            check(source.resultCallback == null || fragment.requestKey() == source.requestKey) {
                "Fragment $fragment had its request key overridden to ${fragment.requestKey()}. This is not supported."
            }
        } catch (ex: Exception) {
            // The registration error can take a cause only once; later failures are rethrown as
            // they are.
            if (registrationError.cause != null) throw ex

            // Attaches the real failure to the error captured at registration so the trace shows
            // where the contract was set up.
            registrationError.initCause(ex)
            throw registrationError
        } finally {
            fragment.lifecycle.c(this)
        }
    }
}
