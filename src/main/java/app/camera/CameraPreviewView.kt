/*
 * Hosts a Camera2 preview inside a ViewGroup: a TextureView sized to the preview's aspect ratio,
 * with a tap-to-focus overlay above it, both centred and clipped to this view. Measuring and
 * layout use previewSize, sensorOrientation and the display rotation to size the texture and build
 * its transform matrix. Camera control runs as a coroutine loop in processPreviewState, which
 * keeps a repeating preview request going and reacts to events that focus, setFlash and others
 * send on stateEvents: tap metering, flash changes, focus and exposure locking, and still
 * captures. Capture requests report back on cameraHandler's separate thread, and captured images
 * arrive through captureEvents. The concrete view must be a CaptureCameraView, because several
 * members cast this to that type.
 */
package app.camera

import android.content.Context
import android.content.res.Configuration
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.RectF
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CameraMetadata
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.params.MeteringRectangle
import android.hardware.display.DisplayManager
import android.media.Image
import android.os.Handler
import android.os.HandlerThread
import android.util.AttributeSet
import android.util.Size
import android.view.Surface
import android.view.TextureView
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import appsupport.NoOpBenchmarks
import com.quaranix.postit.feature.capture.CaptureFragment
import com.quaranix.postit.feature.capture.camera.CaptureCameraView
import app.coroutines.DispatcherSet
import display.DisplayUtils
import app.content.ErrorReporter
import app.graphics.scale
import app.notes2.DbUtils.solveForX
import java.util.concurrent.CancellationException
import kotlin.coroutines.coroutineContext
import kotlin.jvm.internal.Ref
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.plus
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.suspendCancellableCoroutine
import timber.log.Timber

/** A container view for the camera preview. */
abstract class CameraPreviewView(
  context: Context,
  attrs: AttributeSet?
) : ViewGroup(context, attrs, 0, 0) {
  /** Callbacks for the capture fragment. */
  internal var callbacks: ImageProcessor<*>? = null

  /** The call back to the hosting fragment */
  lateinit var listener: CaptureFragment

  /** The current state of the display, to rotate the preview. */
  var displayRotation = 0

  /** The image sensor orientation. */
  var sensorOrientation = 0

  /** Transform matrix for the camera preview. */
  val transformMatrix = Matrix()

  /**
   * Set in init only outside edit mode, so reading it in the layout editor throws an
   * uninitialised-property error.
   */
  lateinit var cameraManager: CameraManager

  /** The texture view which hosts the camera capture. */
  val textureView = TextureView(context)

  /** Handles taps to focus. */
  internal val tapDetector = FocusIndicatorView(context, ::focus)

  /** Whether the camera has been initialised and is ready to take pictures. */
  var isReady = false

  /** Whether we should force the flash on. */
  var flashEnabled = false

  /** The last used AF mode, used to determine if we really need to re-lock the focus. */
  var afMode: Int? = null

  /** A list of metering regions to apply to each capture request. */
  var meteringRegions: Array<MeteringRectangle>? = null

  /**
   * collectPreviewFrames collects this flow, so each new value is handed to a
   * PreviewFrameCollector. It starts at NoSource.Instance.
   */
  val previewFlow: MutableStateFlow<SurfaceSource> = MutableStateFlow(NoSource.Instance)

  /** Size to setup image readers etc. */
  var bufferSize = Size(0, 0)

  /** Size of the current camera preview. */
  var previewSize = Size(0, 0)

  /** Used to update the clipping bounds. */
  val clipRect = Rect()

  /** An additional thread for running tasks that shouldn't block the UI. */
  val cameraThread = HandlerThread("CameraView")

  /**
   * Built on first use from cameraThread's looper, so cameraThread must already be started; init
   * starts it only outside edit mode. Display callbacks and all capture callbacks in this class
   * run on this handler.
   */
  val cameraHandler: Handler by lazy { Handler(cameraThread.looper) }

  /**
   * Set only outside edit mode, from MainScope combined with DispatcherSet.handle.
   */
  lateinit var scope: CoroutineScope

  /**
   * Unbuffered channel: captureStill suspends on receive until an Image is sent here.
   */
  val captureEvents = Channel<Image>()

  /**
   * Unbuffered, so trySend from focus or setFlash only delivers while processPreviewState is
   * suspended waiting for the next event; otherwise the trySend result is ignored.
   */
  val stateEvents = Channel<CaptureStage>()

  /** The sensor sensitivity (ISO) of each completed preview frame. */
  val videoSensibility = Channel<Int>(Channel.CONFLATED)

  /**
   * The cast makes a CaptureCameraView subclass a construction-time requirement; any other
   * subclass throws ClassCastException here.
   */
  private val displayListener = DisplayRotationListener(context, this as CaptureCameraView)

  /**
   * Camera services, the coroutine scope and the background thread are skipped in edit mode so the
   * layout preview can build the view without a camera.
   */
  init {
    if (!isInEditMode) {
      cameraManager = ContextCompat.getSystemService(context, CameraManager::class.java)!!
      scope = MainScope() + DispatcherSet.handle
      cameraThread.start()
    }
    addView(
      textureView,
      LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
    )
    // Added after the texture so the tap detector draws above it and receives touches first.
    addView(tapDetector)
    textureView.transitionName = "cameraImage"
    // The surface listener also needs the CaptureCameraView type, like displayListener.
    textureView.surfaceTextureListener = CaptureSurfaceListener(this as CaptureCameraView)
  }

  /** Meters and focuses on a tapped area, in normalised view coordinates. */
  fun focus(area: RectF) {
    // The overlay alpha animates from its current value up to 1, holds, then fades to 0. The focus
    // event is sent whether or not a preview overlay exists.
    val preview = (this as CaptureCameraView).preview
    if (preview != null) {
      preview.focusAnimator.setFloatValues(preview.overlayAlpha, 1.0f, 1.0f, 0.0f)
      preview.focusAnimator.start()
    }
    stateEvents.trySend(FocusArea(area))
  }

  /** A session that failed to configure is ended and the camera is started again. */
  fun tryReconnectCamera(sessionJob: Job) {
    // The job is cancelled first so the failed session's loop stops before startCamera opens a new
    // one; if the view is not ready, the camera is left stopped.
    sessionJob.cancel()
    if (isReady) listener.startCamera()
  }

  /**
   * Whether or not we should swap the camera dimensions.
   *
   * This is true if we're in landscape mode and the sensor is in portrait or if we're in
   * portrait and the sensor is in landscape.
   */
  fun shouldSwapDimensions(): Boolean {
    // Example: sensor at 90 in portrait gives true != false, so swap; sensor at 90 in landscape
    // gives true != true, so no swap. A sensor at 0 or 180 swaps only in landscape.
    val config = resources.configuration
    return sensorOrientation % 180 == 90 !=
        (config.orientation == Configuration.ORIENTATION_LANDSCAPE)
  }

  /** Processes state events. */
  suspend fun processPreviewState(
    characteristics: CameraCharacteristics,
    camera: CameraDevice,
    session: CameraCaptureSession,
    previewTargets: ArrayList<Surface>,
    stillTarget: Surface
  ) {
    // The builder is kept for the whole loop so later events (metering, flash) change and reissue
    // the same preview request.
    val previewBuilder = createRequestBuilder(camera, this, characteristics, previewTargets)
    val previewCallback = CaptureStateCallback(this)
    session.setRepeatingRequest(previewBuilder.build(), previewCallback, cameraHandler)

    val benchmarks = NoOpBenchmarks
    // May be null if the caller's context has no Job; it is only handed on to RepeatingRequest.
    val parentJob = coroutineContext[Job]
    val events = stateEvents.iterator()
    // Runs until stateEvents is closed or the coroutine is cancelled. Each event is fully handled,
    // including a whole still capture, before the next is read.
    while (events.hasNext()) {
      when (val state = events.next()) {
        is FocusArea -> {
          val area = state.area
          val sensorSize = characteristics.get(
            CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE
          )
          if (sensorSize != null) {
            // Maps the tapped area from normalised preview coordinates to sensor-array pixels,
            // fitting the preview's aspect ratio against the sensor's.
            val previewAspectRatio: Float = sensorSize.width().toFloat() / sensorSize.height()
            // Example: sensor 4000x3000 (1.33) and preview 1920x1080 (1.78 > 1.33) give 4000/1920
            // ≈ 2.08 sensor pixels per preview pixel; a 1440x1080 preview (1.33, not greater)
            // gives 3000/1080 ≈ 2.78.
            val cameraPreviewWidthRatio =
              if (previewSize.width.toFloat() /
                previewSize.height > previewAspectRatio
              ) {
                sensorSize.width().toFloat() / previewSize.width
              } else {
                sensorSize.height().toFloat() / previewSize.height
              }

            val widthOffset = solveForX(
              previewSize.width.toFloat(),
              cameraPreviewWidthRatio,
              sensorSize.width().toFloat(), 2f
            )
            val heightOffset = solveForX(
              previewSize.height.toFloat(),
              cameraPreviewWidthRatio,
              sensorSize.height().toFloat(), 2f
            )

            val rotation = DisplayUtils.relativeRotation(
              sensorOrientation,
              displayRotation
            )
            // Rotates the normalised rect into sensor orientation. Example at 90: area (0.1, 0.2,
            // 0.3, 0.4) becomes (0.2, 0.7, 0.4, 0.9). At 0, or any value not listed, the area is
            // copied unchanged.
            val rotated = when (rotation) {
              90 -> RectF(
                area.top,
                1 - area.right, area.bottom, 1 - area.left
              )

              180 -> RectF(
                1 - area.right,
                1 - area.bottom, 1 - area.left, 1 - area.top
              )

              270 -> RectF(
                1 - area.bottom,
                area.left, 1 - area.top, area.right
              )

              else -> RectF(area)
            }

            rotated
              .scale(
                cameraPreviewWidthRatio * previewSize.width,
                cameraPreviewWidthRatio * previewSize.height, 0f, 0f
              )
            rotated.offset(widthOffset, heightOffset)

            // Each edge is rounded and clamped into the active array, so a tap near the border
            // still gives a rect the camera accepts.
            val focusRect = Rect(
              rotated.left.roundToInt().coerceIn(
                0,
                sensorSize.width()
              ),
              rotated.top.roundToInt().coerceIn(
                0, sensorSize.height()
              ),
              rotated
                .right
                .roundToInt().coerceIn(0, sensorSize.width()),
              rotated.bottom.roundToInt().coerceIn(
                0, sensorSize.height()
              )
            )
            // Stored on the view so every request built afterwards, preview or still, carries this
            // region through applyMeteringRegions.
            meteringRegions =
              arrayOf(MeteringRectangle(focusRect, MeteringRectangle.METERING_WEIGHT_MAX))
          }
          // Runs even when the sensor size is unknown, reapplying whatever regions were stored
          // before; with regions present this also switches the preview to CONTROL_AF_MODE_AUTO.
          applyMeteringRegions(previewBuilder, characteristics)

          val startMetering = createRequestBuilder(camera, this, characteristics, previewTargets)
          startMetering.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_CANCEL)
          // Sequence: a one-off request cancels any running AF scan, the repeating preview is
          // restarted with the new regions, then a one-off request starts a new AF scan over them.
          session.capture(startMetering.build(), null, cameraHandler)
          session.setRepeatingRequest(
            previewBuilder.build(), previewCallback, cameraHandler)
          val endMetering = createRequestBuilder(camera, this, characteristics, previewTargets)
          endMetering.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_START)
          session.capture(endMetering.build(), null, cameraHandler)
        }
        is CaptureViewState -> {
          // Still captures reuse this session's preview builder and callback through
          // RepeatingRequest; the loop suspends until captureStill returns.
          val callback = RepeatingRequest(parentJob, session, previewBuilder, previewCallback, this)
          captureStill(camera, characteristics, stillTarget, state, session, benchmarks, callback)
        }

        Mode.Capture -> {
          // The torch flag is written into the long-lived preview builder, so it also holds for
          // later metering events.
          previewBuilder[CaptureRequest.FLASH_MODE] = if (flashEnabled) {
            CaptureRequest.FLASH_MODE_TORCH
          } else {
            CaptureRequest.FLASH_MODE_OFF
          }

          session.setRepeatingRequest(previewBuilder.build(), previewCallback, cameraHandler)
        }

        Mode.Preview -> {
          // A fresh builder is used here, so the focus and precapture triggers set by
          // prepareCapture never land in the long-lived preview builder.
          val newPreviewBuilder = createRequestBuilder(camera, this, characteristics, previewTargets)
          prepareCapture(characteristics, session, newPreviewBuilder, previewCallback)
        }
      }
    }
  }

  /**
   * Sends an event only on a real change; a repeat call with the same value is ignored.
   */
  fun setFlash(enabled: Boolean) {
    if (enabled != flashEnabled) {
      flashEnabled = enabled
      stateEvents.trySend(Mode.Capture)
    }
  }

  suspend fun captureStill(
    camera: CameraDevice,
    characteristics: CameraCharacteristics,
    stillTarget: Surface,
    state: CaptureViewState,
    session: CameraCaptureSession,
    benchmarks: NoOpBenchmarks,
    callback: RepeatingRequest
  ) {
    try {
      // The repeating preview is stopped so the still request is not queued behind preview frames;
      // callback is handed to CaptureEventCallback together with the state.
      session.stopRepeating()
      // The same sensor-relative rotation used for tap metering is written as the JPEG
      // orientation.
      val rotation = DisplayUtils.relativeRotation(sensorOrientation, displayRotation)
      Timber.d("Creating still capture request")
      val stillBuilder = camera.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE).apply {
        addTarget(stillTarget)
        set(CaptureRequest.JPEG_ORIENTATION, rotation)
        set(CaptureRequest.JPEG_QUALITY, 90)
        set(CaptureRequest.NOISE_REDUCTION_MODE, CaptureRequest.NOISE_REDUCTION_MODE_HIGH_QUALITY)
      }
      stillBuilder.set(
        CaptureRequest.CONTROL_AF_MODE,
        CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE
      )
      // Applies any tapped regions and, when present, replaces the continuous AF mode set just
      // above with CONTROL_AF_MODE_AUTO.
      applyMeteringRegions(stillBuilder, characteristics)
      stillBuilder.set(
        CaptureRequest.CONTROL_AWB_MODE,
        CaptureRequest.CONTROL_AWB_MODE_AUTO
      )
      stillBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON)
      if (flashEnabled) {
        stillBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_TORCH)
      } else {
        stillBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF)
      }

      session.capture(
        stillBuilder.build(),
        CaptureEventCallback(state, benchmarks, callback), cameraHandler
      )
      // Suspends until an Image is sent on captureEvents. If state.images was already completed,
      // the extra image is closed here so its buffer goes back to the reader.
      val image = captureEvents.receive()
      benchmarks.split("imageReceived")
      if (!state.images.complete(image)) {
        image.close()
      }
      // Returns only once the results for this capture are completed.
      state.results.await()
    } catch (e: CancellationException) {
      // Propagate the cancel to the various callbacks.
      state.shutter.cancel(null)
      // All three results are cancelled before rethrowing, so anything awaiting them stops instead
      // of hanging.
      state.images.cancel(null)
      state.results.cancel(null)
      throw e
    } catch (e: Exception) {
      // Other failures are reported, all three results fail with the same exception, and then
      // callback is invoked.
      ErrorReporter.report(e)
      state.shutter.completeExceptionally(e)
      state.images.completeExceptionally(e)
      state.results.completeExceptionally(e)
      callback.invoke()
    }
  }

  /**
   * Uses preview width as height when the sensor and screen orientations differ, matching
   * shouldSwapDimensions; the width override below mirrors this.
   */
  final override fun getSuggestedMinimumHeight(): Int {
    return max(
      super.getSuggestedMinimumHeight(),
      if (shouldSwapDimensions()) previewSize.width else previewSize.height
    )
  }

  final override fun getSuggestedMinimumWidth(): Int {
    return max(
      super.getSuggestedMinimumWidth(),
      if (shouldSwapDimensions()) previewSize.height else previewSize.width
    )
  }

  /** Prepare the capture system, focussing the image and adjusting the exposure. */
  suspend fun prepareCapture(
    characteristics: CameraCharacteristics,
    session: CameraCaptureSession,
    request: CaptureRequest.Builder,
    callback: CaptureStateCallback
  ) {
    // Built once before the builder is changed, so the repeating requests in lockFocus and
    // runPrecapture keep this request's trigger values.
    val captureRequest = request.build()

    try {
      // A null afMode, or any mode other than macro or continuous picture, leads to an explicit
      // focus lock first.
      if (afMode != CaptureRequest.CONTROL_AF_MODE_MACRO &&
        afMode != CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE
      ) {
        if (!lockFocus(session, characteristics, request, captureRequest, this, callback)) {
          // Skip runPrecapture if we didn't lock the focus.
          return
        }
      }
      runPrecapture(session, captureRequest, this, request, callback)
    } catch (e: CancellationException) {
      // Cancellation is rethrown so the coroutine really stops; any other failure is reported and
      // prepareCapture returns normally.
      throw e
    } catch (e: Exception) {
      ErrorReporter.report(e)
    }
  }

  /**
   * Each region key is set only if the device reports room for at least one region of that kind.
   * With regions, AF switches to AUTO; with none (null or empty), it uses CONTINUOUS_PICTURE.
   */
  fun applyMeteringRegions(
    builder: CaptureRequest.Builder,
    characteristics: CameraCharacteristics
  ) {
    val regions = meteringRegions
    if (regions?.isNotEmpty() == true) {
      val maxRegionsAe = characteristics
        .get(CameraCharacteristics.CONTROL_MAX_REGIONS_AE) ?: 0
      if (maxRegionsAe > 0) {
        builder.set(CaptureRequest.CONTROL_AE_REGIONS, meteringRegions)
      }
      val maxRegionsAf = characteristics
        .get(CameraCharacteristics.CONTROL_MAX_REGIONS_AF) ?: 0
      if (maxRegionsAf > 0) {
        builder.set(CaptureRequest.CONTROL_AF_REGIONS, meteringRegions)
      }
      val maxRegionsAwb = characteristics
        .get(CameraCharacteristics.CONTROL_MAX_REGIONS_AWB) ?: 0
      if (maxRegionsAwb > 0) {
        builder.set(CaptureRequest.CONTROL_AWB_REGIONS, meteringRegions)
      }
      builder[CaptureRequest.CONTROL_AF_MODE] = CaptureRequest.CONTROL_AF_MODE_AUTO
    } else {
      builder[CaptureRequest.CONTROL_AF_MODE] = CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE
    }
  }

  final override fun onAttachedToWindow() {
    super.onAttachedToWindow()
    if (!isInEditMode) {
      val displayManager = ContextCompat.getSystemService(context, DisplayManager::class.java)!!
      // Listener callbacks go to the camera thread, and the current rotation is read once at
      // attach so it is valid before any change event arrives.
      displayManager.registerDisplayListener(displayListener, cameraHandler)
      displayRotation = display.rotation
    }
  }

  final override fun onConfigurationChanged(newConfig: Configuration) {
    super.onConfigurationChanged(newConfig)
    // Requests a new layout because shouldSwapDimensions reads the configuration's orientation and
    // the suggested minimum sizes depend on it.
    requestLayout()
  }

  final override fun onDetachedFromWindow() {
    super.onDetachedFromWindow()
    val displayManager = ContextCompat.getSystemService(context, DisplayManager::class.java)!!
    // Pairs with the registration in onAttachedToWindow so the display manager does not keep this
    // view after it is detached.
    displayManager.unregisterDisplayListener(displayListener)
  }

  final override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
    // Center the child surface within the parent
    for (i in 0 until childCount) {
      val child = getChildAt(i)
      // Children may be larger than this view, giving a negative offset. Example: a 1125-wide
      // texture in a 1080-wide view gives (1080 - 1125) / 2 = -22 with integer division.
      val childLeft = (width - child.measuredWidth) / 2
      val childTop = (height - child.measuredHeight) / 2
      val childWidth = child.measuredWidth
      val childHeight = child.measuredHeight
      child.layout(
        childLeft,
        childTop,
        childLeft + childWidth,
        childTop + childHeight
      )

      // Clip children to the area they're in.
      clipRect.set(0, 0, width, height)
      // Turns the parent bounds into child coordinates. The max and min calls limit the rect to
      // the child's own bounds, so the clip never extends past the child.
      clipRect.offset(-childLeft, -childTop)
      // Continuing that example, the parent rect (0, 0, 1080, h) shifted by +22 becomes (22, 0,
      // 1102, h); the right edge stays 1102 since it is below 1125.
      clipRect.left = max(0, clipRect.left)
      clipRect.top = max(0, clipRect.top)
      clipRect.right = min(childWidth, clipRect.right)
      clipRect.bottom = min(childHeight, clipRect.bottom)
      child.clipBounds = clipRect
    }

    Timber.d("Layout at %dx%d", width, height)

    // With no display or no preview size yet, the transform is left as it was.
    val display = display ?: return
    if (previewSize.width == 0 || previewSize.height == 0) {
      return
    }

    // Compute the camera preview transformation
    val viewRect = RectF(0f, 0f, textureView.width.toFloat(), textureView.height.toFloat())
    // Width and height are swapped here, so the buffer rect is in the sensor's native orientation.
    val bufferRect = RectF(0f, 0f, previewSize.height.toFloat(), previewSize.width.toFloat())
    transformMatrix.reset()
    val centerX = viewRect.centerX()
    val centerY = viewRect.centerY()
    val rotation = DisplayUtils.toDegrees(display.rotation)

    // For a 90 or 270 rotation, the view is mapped onto the swapped buffer and then scaled by the
    // larger ratio so the preview fills the view, cropping the excess, before rotating back.
    if (rotation % 180 == 90) { // If display is rotated with respect to the camera.
      bufferRect.offset(
        centerX - bufferRect.centerX(),
        centerY - bufferRect.centerY()
      )
      val scale = max(
        viewRect.height() / previewSize.height.toFloat(),
        viewRect.width() / previewSize.width.toFloat()
      )
      transformMatrix.setRectToRect(viewRect, bufferRect, Matrix.ScaleToFit.FILL)
      transformMatrix.postScale(scale, scale, centerX, centerY)
    }
    // Rotation is applied in every case; at 0 degrees it is a no-op, and at 180 it flips without
    // scaling.
    transformMatrix.postRotate(-rotation.toFloat(), centerX, centerY)
    textureView.setTransform(transformMatrix)
  }

  final override fun onMeasure(
    widthMeasureSpec: Int,
    heightMeasureSpec: Int
  ) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec)

    // Compute the preview view dimension.
    var scaleFactor = 1f
    val targetWidth: Int
    val targetHeight: Int

    // With no measured size or preview size, the texture and tap detector are measured at 0x0 and
    // fitScale stays 1.
    if (measuredWidth == 0 || measuredHeight == 0 ||
      previewSize.width == 0 || previewSize.height == 0
    ) {
      targetWidth = 0
      targetHeight = 0
    } else {
      val displayOrientation = DisplayUtils.toDegrees(display.rotation)
      // Example: preview 1920x1080 gives 1.78; at a display rotation that is a multiple of 180 it
      // becomes 0.5625, a portrait width/height ratio.
      scaleFactor = previewSize.width / previewSize.height.toFloat()
      if (displayOrientation % 180 == 0) {
        scaleFactor = 1 / scaleFactor
      }
      // If the view is wider than that ratio, width is fixed and height follows; otherwise height
      // is fixed. Example: 1080x2000 (0.54, not above 0.5625) gives height 2000 and width 2000 ×
      // 0.5625 = 1125, which onLayout then centres and clips.
      if (measuredWidth / measuredHeight.toFloat()
        > scaleFactor
      ) {
        targetWidth = measuredWidth
        targetHeight = (targetWidth / scaleFactor).roundToInt()
      } else {
        targetHeight = measuredHeight
        targetWidth = (targetHeight * scaleFactor).roundToInt()
      }
    }

    textureView.measure(
      MeasureSpec.makeMeasureSpec(targetWidth, MeasureSpec.EXACTLY),
      MeasureSpec.makeMeasureSpec(targetHeight, MeasureSpec.EXACTLY)
    )

    val preview = (this as CaptureCameraView).preview
    if (preview != null) {
      // The overlay gets the same ratio and is measured at this view's full size, not the
      // texture's size.
      preview.fitScale = scaleFactor
      preview.updateImageBounds()
      preview.invalidate()
    }
    preview?.measure(
      MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.EXACTLY),
      MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.EXACTLY)
    )

    // The tap detector matches the texture size, so focus coordinates normalised to it line up
    // with the preview image.
    tapDetector.measure(
      MeasureSpec.makeMeasureSpec(targetWidth, MeasureSpec.EXACTLY),
      MeasureSpec.makeMeasureSpec(targetHeight, MeasureSpec.EXACTLY)
    )
  }

  /** Once the size has changed, reset the clipping bounds to the full view. */
  final override fun onSizeChanged(
    w: Int,
    h: Int,
    oldw: Int,
    oldh: Int
  ) {
    super.onSizeChanged(w, h, oldw, oldh)
    Timber.d("Size changed to %dx%d", w, h)
    // Resetting the clip to the full new size keeps an old, smaller clip from hiding part of the
    // view after a resize.
    clipRect.set(0, 0, width, height)
    clipBounds = clipRect
  }

  companion object {
    suspend fun collectPreviewFrames(
      cameraView: CaptureCameraView,
      characteristics: CameraCharacteristics,
      camera: CameraDevice,
      previewTarget: Surface?,
      imageTarget: Surface
    ) {
      // A mutable holder so the collector can store and replace its Job across emissions.
      val callbackJob = Ref.ObjectRef<Job?>()

      // A StateFlow collection does not complete normally, so this suspends until the calling
      // coroutine is cancelled.
      @Suppress("BlockingMethodInNonBlockingContext")
      cameraView.previewFlow.collect(
        PreviewFrameCollector(
          callbackJob, cameraView, previewTarget, imageTarget, camera, characteristics
        )
      )
    }

    /**
     * Every preview request gets the same base: auto control, the current metering regions and AF
     * mode, torch or off from flashEnabled, auto exposure and white balance, an idle AF trigger,
     * and all preview targets.
     */
    private fun createRequestBuilder(
      camera: CameraDevice,
      cameraView: CameraPreviewView,
      characteristics: CameraCharacteristics,
      previewTargets: List<Surface>
    ): CaptureRequest.Builder {
      return camera.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW).apply {
        set(CaptureRequest.CONTROL_MODE, CameraMetadata.CONTROL_MODE_AUTO)
        cameraView.applyMeteringRegions(this, characteristics)
        this[CaptureRequest.FLASH_MODE] = if (cameraView.flashEnabled) {
          CaptureRequest.FLASH_MODE_TORCH
        } else {
          CaptureRequest.FLASH_MODE_OFF
        }
        set(
          CaptureRequest.CONTROL_AE_MODE,
          CaptureRequest.CONTROL_AE_MODE_ON
        )
        set(
          CaptureRequest.CONTROL_AWB_MODE,
          CaptureRequest.CONTROL_AWB_MODE_AUTO
        )
        set(
          CaptureRequest.CONTROL_AF_TRIGGER,
          CaptureRequest.CONTROL_AF_TRIGGER_IDLE
        )
        for (target in previewTargets) {
          addTarget(target)
        }
      }
    }

    private suspend fun lockFocus(
      session: CameraCaptureSession,
      characteristics: CameraCharacteristics,
      builder: CaptureRequest.Builder,
      request: CaptureRequest,
      cameraView: CameraPreviewView,
      cameraCallback: CameraCaptureSession.CaptureCallback
    ): Boolean {
      // A missing value counts as 0, and a minimum focus distance of 0 means fixed focus, so there
      // is nothing to lock.
      val minimumFocusDistance = characteristics.get(
        CameraCharacteristics.LENS_INFO_MINIMUM_FOCUS_DISTANCE
      ) ?: 0f

      // If device doesn't have auto focus, don't bother waiting for the lock.
      if (minimumFocusDistance <= 0) {
        Timber.d("Skipping locking focus, device doesn't support auto focus")
        return false
      }

      Timber.d("Locking focus")
      // Suspends until FocusLockCallback resumes the continuation; that result is what
      // prepareCapture uses to decide whether to run precapture.
      return suspendCancellableCoroutine { continuation ->

        builder.set(
          CaptureRequest.CONTROL_AF_MODE,
          CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE
        )

        // This is how to tell the camera to lock focus.
        builder.set(
          CaptureRequest.CONTROL_AF_TRIGGER,
          CameraMetadata.CONTROL_AF_TRIGGER_START
        )

        // One callback watches the repeating request and both one-off triggers, passing results on
        // to cameraCallback.
        val callback =
          FocusLockCallback(cameraCallback, continuation)

        // Tell the camera to lock focus.
        session.setRepeatingRequest(request, callback, cameraView.cameraHandler)

        // Reset the auto-focus trigger.
        builder.set(
          CaptureRequest.CONTROL_AF_TRIGGER,
          CameraMetadata.CONTROL_AF_TRIGGER_CANCEL
        )
        // Cancel then start, so any scan already running is dropped before the new lock begins;
        // the builder is left set to START afterwards.
        session.capture(builder.build(), callback, cameraView.cameraHandler)
        builder.set(
          CaptureRequest.CONTROL_AF_TRIGGER,
          CameraMetadata.CONTROL_AF_TRIGGER_START
        )
        session.capture(builder.build(), callback, cameraView.cameraHandler)
      }
    }

    private suspend fun runPrecapture(
      session: CameraCaptureSession,
      request: CaptureRequest,
      cameraView: CameraPreviewView,
      builder: CaptureRequest.Builder,
      callback: CameraCaptureSession.CaptureCallback
    ) {
      // Like lockFocus: the repeating request and both triggers report to one PreCaptureCallback,
      // and this suspends until it resumes the continuation.
      return suspendCancellableCoroutine { continuation ->
        Timber.d("Running pre capture sequence")
        val precaptureCallback = PreCaptureCallback(callback, continuation)
        session.setRepeatingRequest(
          request,
          precaptureCallback,
          cameraView.cameraHandler
        )

        // Cancel any pending precapture trigger first.
        builder.set(
          CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER,
          CameraMetadata.CONTROL_AE_PRECAPTURE_TRIGGER_CANCEL
        )
        // The cancel goes out before the start so a precapture sequence that is still pending does
        // not overlap the new one.
        session.capture(builder.build(), precaptureCallback, cameraView.cameraHandler)

        // Start the precapture sequence so auto exposure, AWB, etc. can lock.
        builder.set(
          CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER,
          CameraMetadata.CONTROL_AE_PRECAPTURE_TRIGGER_START
        )
        session.capture(builder.build(), precaptureCallback, cameraView.cameraHandler)
      }
    }
  }
}
