package com.quaranix.postit.feature.captures

import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import app.captures.BoardViewModel
import app.captures.CaptureListAdapter
import app.contracts.deliverResult
import app.sync.ImageProcessor
import app.views.applyInset
import app.views.onViewOffScreen
import com.melsanor.apputils.appcompat.ui.BundleValueCodec
import com.melsanor.apputils.fragment.contract.FragmentContractListener
import com.google.android.material.transition.Hold
import com.google.android.material.transition.MaterialSharedAxis
import com.quaranix.postit.common.ui.BaseFragment
import com.quaranix.postit.common.ui.contracts.CaptureDetailsContract
import com.quaranix.postit.feature.captures.databinding.FragmentCapturesBinding
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import java.util.concurrent.TimeUnit

@AndroidEntryPoint
internal class CapturesFragment : BaseFragment() {

    private val viewModel by viewModels<BoardViewModel>()

    init {
        // Creates the view model as soon as the fragment itself is created.
        lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onCreate(owner: LifecycleOwner) {
                // Removed first so the observer fires once; the lazy viewModel is then touched to
                // create it at onCreate rather than on first use.
                lifecycle.removeObserver(this)
                viewModel
            }
        })
    }

    @Inject
    lateinit var imageRepository: ImageProcessor

    @Inject
    lateinit var captureDetailsContract: CaptureDetailsContract

    private lateinit var adapter: CaptureListAdapter

    /**
     * The key identifies this launch to its contract listener; the callback stores the returned
     * details so onDestroy can hand them back.
     */
    private val captureDetailsLauncher = FragmentContractListener(
        "screen:captureDetails",
        ::captureDetailsContract
    ) { captureDetails ->
        result = captureDetails
    }

    /**
     * Waits for the first emitted list, so screen tracking reports the capture count as currently
     * loaded.
     */
    override suspend fun getScreenViewParameters(): Map<String, Any> =
        mapOf(
            "capture-count" to viewModel.uiState.first().size
        )

    private val binding: FragmentCapturesBinding by viewBinding(FragmentCapturesBinding::bind)

    /**
     * Kept through a bundle codec so the result survives recreation; defaults to an empty Result
     * until details return one.
     */
    private var result: CaptureDetailsContract.Result by BundleValueCodec { CaptureDetailsContract.Result() }

    override fun onStart() {
        super.onStart()
        // Collection runs only while started, so list updates stop when the fragment is in the
        // background.
        startedScope.launch {
            viewModel.uiState.collect { captures ->
                adapter.submitList(captures)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        exitTransition = Hold()
        enterTransition = MaterialSharedAxis(MaterialSharedAxis.Z, true)
        returnTransition = MaterialSharedAxis(MaterialSharedAxis.Z, false)
        // Shared element return waits for the list to lay out, but never longer than 500 ms.
        postponeEnterTransition(500, TimeUnit.MILLISECONDS)

        // The adapter outlives the view across back stack round trips, so it is only built once
        // and reattached to each new RecyclerView.
        if (!::adapter.isInitialized) {
            adapter = CaptureListAdapter(
                context = binding.recyclerView.context,
                scope = createdScope,
                imageRepository = imageRepository
            )
        }
        binding.recyclerView.adapter = adapter
        // Reassigned on every view creation so clicks always launch through the current listener.
        adapter.itemClickListener = { _, capture ->
            captureDetailsLauncher.launch(capture)
        }
        binding.toolbar.applyInset(bottom = false)
        binding.recyclerView.applyInset(top = false)
        binding.addEloDemoBoard.onViewOffScreen()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Delivers only when the fragment is being removed, not on a configuration change, so the
        // caller gets one final result.
        if (isRemoving) deliverResult(result)
    }
}
