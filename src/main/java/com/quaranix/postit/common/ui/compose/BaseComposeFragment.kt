/*
 * Base for fragments whose whole view is a ComposeView. After the view is created, the enter
 * transition is postponed and a coroutine block runs in the view's lifecycle.
 */
package com.quaranix.postit.common.ui.compose

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.lifecycle.lifecycleScope
import app.capture.ComposeEnterTransitionBlock
import com.quaranix.postit.common.ui.BaseFragment
import com.quaranix.postit.feature.settings.common.compose.BaseComposeSettingsFragment
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.launch

abstract class BaseComposeFragment(title: String, layoutRes: Int) : BaseFragment(title, layoutRes) {

    /**
     * Final, so every subclass gets a ComposeView, which lets onViewCreated cast it.
     */
    final override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        return ComposeView(inflater.context)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val composeView = (view as ComposeView)
        // Subclasses must be BaseComposeSettingsFragment instances, or this cast throws.
        with(this as BaseComposeSettingsFragment) {
            // The fragment's enter transition waits until started or until 500 ms pass.
            postponeEnterTransition(500L, TimeUnit.MILLISECONDS)
            // The coroutine is tied to the view lifecycle and is cancelled when the view is
            // destroyed.
            viewLifecycleOwner.lifecycleScope.launch(block = ComposeEnterTransitionBlock(this, composeView))
        }
    }
}
