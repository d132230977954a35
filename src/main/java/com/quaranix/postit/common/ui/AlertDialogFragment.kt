/*
 * Shows an AppCompat alert dialog described by its ImageTextConfig arguments: texts, an optional
 * single-choice list, a header icon and button styling. configureBuilder fills the builder params,
 * and createDialog, after the base class builds the dialog, adds the list footer, icon and button
 * caps; onDialogReady then sets the positive button's enabled state. The chosen item key is kept
 * in selectedKey, and onDialogResult reports the result code, extra parcelable, key and index
 * through resultCallbacks. A change of orientation detaches and reattaches the fragment so the
 * dialog is rebuilt.
 */
package com.quaranix.postit.common.ui

import android.app.Dialog
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.dialog.DialogBuilder
import app.fragment.FragmentFactory
import app.fragment.requireArgs
import app.fragment.resultCallbacks
import app.ui2.ActionResult
import app.ui2.DialogClickListener
import app.ui2.DialogResultCode
import app.ui2.ImageTextConfig
import com.melsanor.apputils.appcompat.ui.BundleValueCodec
import app.support.fragmentFactoryOf
import com.quaranix.postit.R

class AlertDialogFragment internal constructor() : BaseAlertDialogFragment() {
    /**
     * The constructor is internal, so callers obtain instances through this companion, which
     * delegates the FragmentFactory to fragmentFactoryOf for this class.
     */
    companion object : FragmentFactory<ImageTextConfig, ActionResult?> by fragmentFactoryOf(AlertDialogFragment::class.java)

    /**
     * Holds 0 until onCreate stores the current orientation; onConfigurationChanged compares
     * against it.
     */
    private var lastOrientation = 0

    /** Key of the selected list item, if any. */
    var selectedKey: String? by BundleValueCodec(1) { requireArgs<ImageTextConfig>().label }

    override fun onDialogReady(dialog: Dialog) {
        updatePositiveButton(dialog)
    }

    override fun configureBuilder(builder: DialogBuilder) {
        with(builder.params) {
            val config = requireArgs<ImageTextConfig>()
            // Each text prefers the literal string and falls back to getText on its resource id,
            // so it stays null when both are absent.
            startText = config.startText ?: config.startTextResId?.let {
                getText(it)
            }
            topText = config.topText ?: config.topTextResId?.let {
                getText(it)
            }
            internalTopGroup = resultCallback
            internalBottomText =
                config.bottomText ?: config.bottomTextResId?.let {
                    getText(it)
                }
            internalBottomGroup = resultCallback
            endText = config.trailingText ?: config.trailingTextResId?.let {
                getText(it)
            }
            internalEndGroup = resultCallback
            internalEnabled = config.enabled
            config.extraResId?.also { contentLayout = null; contentLayoutResId = it }
            val items = config.items
            if (items.isNotEmpty()) {
                // Gives -1 when selectedKey is null or matches no key; for keys [a, b] with
                // selectedKey "b" it gives 1.
                val defaultIndex = items.indexOfFirst { it.key == selectedKey }
                this.items = items.map { it.text }.toTypedArray()
                internalClickListener = DialogClickListener(this@AlertDialogFragment, items, topText, 0)
                internalCheckedItem = defaultIndex
                internalCheckBox = true
            } else {
                // Without list items, endText becomes the message; with items, createDialog shows
                // it as a list footer instead.
                message = config.endText ?: config.endTextResId?.let {
                    getText(it)
                }
            }
        }
    }

    override fun onDialogResult(resultCode: DialogResultCode) {
        val extra = requireArgs<ImageTextConfig>().extraParcelable
        val selectedKey = this.selectedKey
        // Null when nothing is selected, and -1 when the stored key matches no current item.
        val selectedIndex = selectedKey?.let {
            requireArgs<ImageTextConfig>().items.indexOfFirst { it.key == selectedKey }
        }
        resultCallbacks(ActionResult(resultCode, extra, selectedKey, selectedIndex))
    }

    override fun createDialog(inflater: LayoutInflater, savedInstanceState: Bundle?): AlertDialog {
        val dialog = super.createDialog(inflater, savedInstanceState)
        val config = requireArgs<ImageTextConfig>()
        // create() installs the content, so listView and the header and button views can be found
        // below.
        dialog.create()
        if (config.items.isNotEmpty()) {
            val text = config.endText ?: config.endTextResId?.let {
                getText(it)
            }
            if (text != null) {
                // Inflated with listView as parent only for its layout params, then added as a
                // non-selectable footer.
                val footer = inflater.inflate(R.layout.alert_dialog_list_footer, dialog.listView, false) as TextView
                footer.text = text
                dialog.listView.addFooterView(footer, null, false)
            }
        }
        config.startIconResId?.also {
            // Throws if startIconResId is set but the layout has no R.id.header view.
            val imageView = dialog.findViewById<ImageView>(R.id.header)!!
            imageView.visibility = View.VISIBLE
            imageView.setImageResource(it)
            imageView.scaleType = config.scaleType
        }
        val buttons = intArrayOf(android.R.id.button1, android.R.id.button2, android.R.id.button3)
        buttons.forEach {
            // Missing buttons are skipped; the ones present are upper-cased only when showDivider
            // is true.
            dialog.findViewById<TextView>(it)?.isAllCaps = config.showDivider
        }
        return dialog
    }

    fun updatePositiveButton(dialog: Dialog) {
        // With items [a, b] and no selectedKey the button is disabled; it is enabled once a key is
        // set or when there is no list.
        dialog.findViewById<View>(android.R.id.button1)?.isEnabled =
            requireArgs<ImageTextConfig>().items.isEmpty() || selectedKey != null
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        // Other configuration changes leave the dialog as it is.
        if (lastOrientation == newConfig.orientation) return
        lastOrientation = newConfig.orientation

        // Detach and reattach so the dialog is rebuilt for the new orientation.
        val fragmentManager = parentFragmentManager
        fragmentManager.beginTransaction().detach(this).commit()
        fragmentManager.beginTransaction().attach(this).commit()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Style 0 is STYLE_NORMAL and priority supplies the theme; this must happen in onCreate,
        // before the dialog is created.
        setStyle(0, requireArgs<ImageTextConfig>().priority)
        isCancelable = requireArgs<ImageTextConfig>().enabled
        // Seeds the orientation so the first configuration change rebuilds only on a real
        // rotation.
        lastOrientation = resources.configuration.orientation
    }
}
