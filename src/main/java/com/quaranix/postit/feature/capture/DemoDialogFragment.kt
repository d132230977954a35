package com.quaranix.postit.feature.capture

import android.os.Bundle
import android.view.View
import android.widget.Button
import app.capture2.BindingInflater
import app.capture2.DemoDialogClickHandler
import app.ui2.viewBinding
import com.quaranix.postit.common.ui.BaseDialogFragment
import com.quaranix.postit.feature.capture.databinding.DialogDemoBinding

/**
 * Offers the camera's demo (its input is the demo button's place on screen): trying it starts the
 * demo in the capture screen under it, closing it reports EmptyResult.
 */
class DemoDialogFragment : BaseDialogFragment() {
    private val bindingProperty = viewBinding(BindingInflater)
    val binding get() = bindingProperty.binding as DialogDemoBinding

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.actionTry.setOnClickListener { DemoDialogClickHandler(it as Button, this, 0)(it) }
        binding.actionClose.setOnClickListener { DemoDialogClickHandler(it as Button, this, 1)(it) }
    }
}
