/*
 * Shows the board's captures and passes on whatever the capture details screen returns. The view
 * model's uiState feeds the list while the fragment is started. Tapping a row opens details
 * through a listener keyed "screen:captureDetails", whose answer is stored in result. That result
 * is handed to deliverResult only when the fragment is finally removed, so it must outlive
 * recreation.
 */
package com.quaranix.postit.feature.captures

import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import app.captures.BoardViewModel
import app.captures.CaptureListAdapter
import app.capture.detail.CaptureDetailsFragmentFactory
import app.captures.CaptureItem
import app.captures.CapturesBindingInflater
import app.fragment.resultCallbacks as deliverResult
import app.navigation.BoardAction
import app.navigation.CaptureDestination
import app.navigation.HomeDestination
import app.ui2.viewBinding
import app.sync.ImageProcessor
import app.views.applyInset
import com.melsanor.apputils.appcompat.ui.BundleValueCodec
import com.quaranix.postit.feature.captures.databinding.FragmentCapturesBinding
import fragmentcontracts.contractListener
import com.google.android.material.transition.Hold
import com.google.android.material.transition.MaterialSharedAxis
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import java.util.concurrent.TimeUnit

class CapturesFragment : Hilt_CapturesFragment() {

    private val viewModel by viewModels<BoardViewModel>()

    init {
        // Creates the view model as soon as the fragment itself is created.
        lifecycle.addObserver(object : DefaultLifecycleObserver {
            // The observer removes itself first so it runs once. Reading the lazy viewModel then
            // creates it at onCreate rather than at first use.
            override fun onCreate(owner: LifecycleOwner) {
                lifecycle.removeObserver(this)
                viewModel
            }
        })
    }

    /**
     * Passed to the adapter as its imageRepository, so it must be set before onViewCreated.
     */
    lateinit var imageProcessor: ImageProcessor

    lateinit var captureDetailsFragmentFactory: CaptureDetailsFragmentFactory

    private lateinit var adapter: CaptureListAdapter

    /**
     * The factory is passed as a property reference, so it is read when details open, not while
     * this field initialises. A result that is not a BoardAction makes the cast throw.
     */
    private val captureDetailsLauncher = contractListener(
        this,
        "screen:captureDetails",
        ::captureDetailsFragmentFactory
    ) { captureDetails ->
        result = captureDetails as BoardAction
    }

    /**
     * Suspends until uiState emits once. "capture-count" is that first list's size, for example 4
     * for four captures.
     */
    override suspend fun getScreenViewParameters(): Map<String, Any> =
        mapOf(
            "capture-count" to viewModel.uiState.first().size
        )

    private val bindingProperty = viewBinding(CapturesBindingInflater.INSTANCE)
    /**
     * Reads through the delegate on each access, so it is valid only while a view exists.
     */
    private val binding: FragmentCapturesBinding get() = bindingProperty.getValue(this, ::binding)

    /**
     * Kept through a bundle codec so the result survives recreation; defaults to going home (no
     * notes added) until details return one.
     */
    private var result: BoardAction by BundleValueCodec(3) { HomeDestination }

    override fun onStart() {
        super.onStart()
        startedScope.launch {
            // Needs adapter, which onViewCreated sets up before onStart.
            viewModel.uiState.collect { captures ->
                adapter.setItems(captures)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        exitTransition = Hold()
        enterTransition = MaterialSharedAxis(MaterialSharedAxis.Z, true)
        returnTransition = MaterialSharedAxis(MaterialSharedAxis.Z, false)
        // The enter transition waits for a start call, or at most 500 ms.
        postponeEnterTransition(500, TimeUnit.MILLISECONDS)

        // The adapter is kept across view recreations and only re-attached to each new
        // RecyclerView.
        if (!::adapter.isInitialized) {
            adapter = CaptureListAdapter(
                context = binding.recyclerView.context,
                scope = createdScope,
                imageRepository = imageProcessor
            )
        }
        binding.recyclerView.adapter = adapter
        adapter.setItemClickListener { holder ->
            val capture = adapter.getItem(holder.bindingAdapterPosition) as CaptureItem
            pushFragment(captureDetailsLauncher, CaptureDestination(capture.uuid, true))
        }
        binding.toolbar.applyInset(bottom = false)
        binding.recyclerView.applyInset(top = false)
    }

    override fun onDestroy() {
        super.onDestroy()
        // isRemoving is false when the fragment is only recreated, so the result is delivered
        // once, on real removal.
        if (isRemoving) deliverResult(result)
    }
}
