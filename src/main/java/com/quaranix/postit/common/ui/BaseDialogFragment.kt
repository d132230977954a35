/*
 * A base dialog fragment that builds its dialog from an inflater tied to the fragment's theme and
 * records for StartedStateProvider whether it is between onStart and onStop. Subclasses supply
 * content through contentProvider or createDialog. onCreateDialog calls createDialog, then
 * installs a DialogShowListener on the result.
 */
package com.quaranix.postit.common.ui

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.appcompat.view.ContextThemeWrapper
import app.ui2.DialogShowListener
import app.ui2.StartedScopeProvider
import app.ui2.StartedStateProvider
import app.ui2.ViewBindingProperty

abstract class BaseDialogFragment : DialogFragment(), StartedStateProvider {
    val lifecycleHelper = StartedScopeProvider(this)

    var started = false

    final override fun isStarted(): Boolean =
        started

    /**
     * The wrapper is reused while its themeResId matches theme, replaced when the theme changes,
     * and cleared in onDetach.
     */
    var themedContextWrapper: ContextThemeWrapper? = null

    /**
     * With theme 0 the plain fragment context is used and no wrapper is created.
     */
    final override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Use a different context wrapper based on the current theme
        val context = if (theme == 0) requireContext() else
            themedContextWrapper
                ?.takeIf { it.themeResId == theme }
                ?: ContextThemeWrapper(requireContext(), theme).also {
                    themedContextWrapper = it
                }
        val inflater = LayoutInflater.from(context)
        return createDialog(inflater, savedInstanceState).apply {
            setOnShowListener(DialogShowListener(this@BaseDialogFragment, this))
        }
    }

    open fun createDialog(inflater: LayoutInflater, savedInstanceState: Bundle?): Dialog =
        super.onCreateDialog(savedInstanceState)

    open fun onDialogReady(dialog: Dialog) { /* no implementation */
    }

    var contentProvider: ViewBindingProperty<*>? = null

    /**
     * When contentProvider is set, its createView supplies the view; otherwise the default from
     * DialogFragment applies.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? =
        contentProvider?.createView(inflater, container) ?: super.onCreateView(
            inflater,
            container,
            savedInstanceState
        )

    final override fun onDetach() {
        super.onDetach()
        themedContextWrapper = null
    }

    final override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
    }

    /**
     * started is set after super.onStart and cleared after super.onStop, so isStarted is true only
     * while the fragment is started.
     */
    override fun onStart() {
        super.onStart()
        started = true
    }

    final override fun onStop() {
        super.onStop()
        started = false
    }
}
