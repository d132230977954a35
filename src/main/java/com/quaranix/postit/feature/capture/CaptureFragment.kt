package com.quaranix.postit.feature.capture

import android.Manifest
import android.graphics.Rect
import android.os.Bundle
import android.os.Parcelable
import android.os.Vibrator
import android.view.View
import android.widget.Toast
import androidx.activity.addCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.activityViewModels
import app.analytics.CaptureAnalyticsData
import app.fragment.FragmentFactory
import app.fragment.setArgs
import app.capture2.CameraSettingsProvider
import app.capture2.CaptureCallback
import app.capture2.CaptureClickHandler
import app.capture2.CaptureHost
import app.capture2.CaptureStateWatcher
import app.capture2.DemoCaptureView
import app.capture2.GridOverlayDrawable
import app.capture2.MotionMonitorTask
import app.capture2.CaptureViewModel
import app.capture2.CaptureViewState
import app.capture2.FragmentCaptureBindingInflater
import app.capture2.ShutterButtonModeUpdater
import app.geo.FolderId
import app.navigation.Capture
import app.navigation.Dismissed
import app.navigation.CaptureArguments
import app.ui2.BoardSource
import app.ui2.viewBinding
import com.quaranix.postit.R
import com.quaranix.postit.common.ui.contracts.CapturePreviewContract
import com.quaranix.postit.common.ui.registerContract
import com.quaranix.postit.feature.capture.databinding.FragmentCaptureBinding
import com.quaranix.postit.persistence.settings.SettingsRepository
import com.melsanor.apputils.fragment.contract.FragmentContractListener
import app.util2.show
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The camera screen: asks for the camera, shows its preview, and hands each picture taken (or
 * imported) to the capture preview; the preview's result is the screen's result.
 */
class CaptureFragment : Hilt_CaptureFragment(), CaptureHost {
    lateinit var settingsRepository: SettingsRepository
    lateinit var worker: CameraSettingsProvider
    lateinit var capturePreviewContract: CapturePreviewContract

    private val bindingProperty = viewBinding(FragmentCaptureBindingInflater)
    val binding get() = bindingProperty.binding as FragmentCaptureBinding

    /** The screen's input (CaptureContract's "arguments"). */
    @Suppress("DEPRECATION")
    val args: CaptureArguments by lazy {
        requireActivity().intent.getParcelableExtra<CaptureArguments>("arguments") ?: CaptureArguments("unknown")
    }

    val viewModel: CaptureViewState by lazy { CaptureViewState(this, worker) }
    val sharedViewModel: CaptureViewModel by activityViewModels()

    /** Set while a picture is taken, so a second tap starts nothing. */
    var isCapturing = false
    var hasRequestedPermission = false

    /** Denied once already: the system may not ask again. */
    val cameraPermissionDenied: Boolean
        get() = hasRequestedPermission && !BoardSource.hasCameraPermission(this)

    val cameraPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { CaptureCallback(this, 4)(it) }
    val pickImageLauncher =
        registerForActivityResult(ActivityResultContracts.GetContent()) { CaptureCallback(this, 1)(it) }
    val importLauncher = registerContract(::capturePreviewContract) { result -> finishCapture(result) }
    val capturePreviewLauncher = registerContract(::capturePreviewContract) { result -> finishCapture(result) }

    /** The demo dialog, from the demo button's place on screen; it starts the demo itself. */
    val demoDialogContract = object : FragmentFactory<Rect, Any?> {
        override fun createFragment(input: Rect) = DemoDialogFragment().apply { setArgs(input) }

        @Suppress("DEPRECATION")
        override fun parseResult(bundle: Bundle): Any? =
            bundle.getParcelable("com.melsanor.apputils.android.fragment.contract:result")
    }
    val demoDialog = FragmentContractListener(this, "dialog:demo", { demoDialogContract }, "dialog:demo", ::getChildFragmentManager, null)

    val saveErrorMessage: Toast by lazy {
        Toast.makeText(requireContext(), R.string.capture_saveError, Toast.LENGTH_LONG)
    }
    val vibrator: Vibrator? by lazy { ContextCompat.getSystemService(requireContext(), Vibrator::class.java) }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.cameraView.listener = this
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner) { CaptureCallback(this@CaptureFragment, 0)(this) }
        binding.actionCapture.setOnClickListener { CaptureClickHandler(it, this, 0)(it) }
        binding.actionCapture.touchAndHoldHint = binding.touchAndHoldHint
        binding.actionAskPermission.setOnClickListener { CaptureClickHandler(it, this, 1)(it) }
        binding.actionImport.setOnClickListener { CaptureClickHandler(it, this, 2)(it) }
        binding.actionBack.setOnClickListener { CaptureClickHandler(it, this, 3)(it) }
        binding.torch.setOnClickListener { CaptureClickHandler(it, this, 4)(it) }
        binding.actionDemo.setOnClickListener {
            val bounds = Rect()
            it.getGlobalVisibleRect(bounds)
            demoDialog.show(bounds)
        }
        binding.actionTorch.setOnCheckedChangeListener { _, isChecked ->
            binding.cameraView.setFlash(isChecked)
            binding.torchOn.visibility = if (isChecked) View.VISIBLE else View.GONE
            binding.torchOff.visibility = if (isChecked) View.GONE else View.VISIBLE
        }
        viewCreatedScope.launch { ShutterButtonModeUpdater(this@CaptureFragment)(this) }
        viewCreatedScope.launch {
            if (settingsRepository.awaitCurrent().showCaptureGridlines) {
                binding.cameraView.foreground = GridOverlayDrawable(requireContext())
            }
        }
    }

    override fun onStart() {
        super.onStart()
        when {
            BoardSource.hasCameraPermission(this) -> {
                startCamera()
                watchHints()
            }
            !hasRequestedPermission -> cameraPermissionLauncher.launch(Manifest.permission.CAMERA)
            else -> showError(R.string.capture_permissionRequired, true)
        }
    }

    /**
     * With capture hints on, a preview darker than the settings' highest ISO shows the dark-image
     * hint (CaptureStateWatcher), and shaking the device the shake hint (MotionMonitorTask).
     */
    private fun watchHints() {
        startedScope.launch {
            if (!worker.readShowCaptureHints()) return@launch
            launch { for (iso in binding.cameraView.videoSensibility) viewModel.iso = iso }
            launch {
                // Each shake past the debug settings' motion tolerance shows the shake hint for a second.
                channelFlow { MotionMonitorTask(worker).monitor(this) }.collectLatest {
                    binding.hintShake.visibility = View.VISIBLE
                    delay(1000)
                    binding.hintShake.visibility = View.GONE
                }
            }
            CaptureStateWatcher(viewModel).run()
        }
    }

    fun setThresholdExceeded(exceeded: Boolean) {
        binding.hintDarkImage.visibility = if (exceeded) View.VISIBLE else View.GONE
    }

    override fun onStop() {
        super.onStop()
        binding.cameraView.stopCamera()
    }

    fun startCamera() {
        binding.cameraError.visibility = View.GONE
        binding.actionAskPermission.visibility = View.GONE
        binding.actionCapture.isEnabled = true
        binding.cameraView.startCamera()
    }

    /** Shows [message] in place of the camera, with the permission button when [askPermission]. */
    fun showError(message: Int, askPermission: Boolean) {
        binding.cameraError.setText(message)
        binding.cameraError.visibility = View.VISIBLE
        binding.actionAskPermission.visibility = if (askPermission) View.VISIBLE else View.GONE
    }

    /**
     * Shows the demo picture over the camera: the shutter then takes it instead of the camera's
     * picture (ShutterTimerCoroutine).
     */
    override fun startDemo() {
        val cameraView = binding.cameraView
        if (cameraView.preview != null) return
        val preview = DemoCaptureView(requireContext())
        preview.visibility = View.INVISIBLE
        cameraView.preview = preview
        cameraView.addView(preview)
        preview.pendingLoad = viewCreatedScope.launch {
            val decoded = withContext(Dispatchers.IO) {
                DemoCaptureView.loadDemoBitmap(preview, cameraView.width, cameraView.height)
            } ?: return@launch
            preview.demoBitmap = decoded.bitmap
            preview.imageSize = decoded.size
            preview.updateImageBounds()
            preview.invalidate()
        }
        viewCreatedScope.launch { cameraView.revealPreview(null) }
    }

    /** Nothing was picked: the camera comes back with onStart. */
    fun onImportCancelled() = Unit

    /** Hands the saved picture to the capture preview, from the camera view's place on screen. */
    fun showCaptureResult(uuid: FolderId, analyticsData: CaptureAnalyticsData) {
        val bounds = Rect()
        binding.cameraView.getGlobalVisibleRect(bounds)
        capturePreviewLauncher.launch(
            Capture(uuid, analyticsData, binding.cameraView.textureView.transitionName, bounds, args.board, args.captureContext)
        )
    }

    /**
     * The preview's result ends the screen with it; without one, or with its Dismissed (nothing was
     * made: a retake or back), the camera stays.
     */
    fun finishCapture(result: Any?) {
        if (result == null || result is Dismissed) {
            binding.actionCapture.isEnabled = true
        } else {
            CaptureActivity.setCaptureResult(requireActivity(), result as Parcelable)
            requireActivity().finish()
        }
    }
}
