/*
 * Shows a Camera2 preview in a TextureView, sizes and rotates that view to fill the layout, and
 * runs still captures and optional per-frame processing. startCamera picks the camera, the largest
 * JPEG picture size and a preview size, then launches openCamera on a scope bound to the
 * background handler. onCameraOpened builds one capture session for each surface texture announced
 * on surfaceStateFlow, and its repeating preview request runs until the next surface event.
 * capture stops that preview request, issues one still request and waits on imageFlow for the JPEG
 * image. previewSize, sensorOrientation, displayRotation, meteringRectangles and torchEnabled are
 * shared between layout and request building, and a non-null demoView replaces the whole camera
 * path.
 */
package com.quaranix.postit.feature.capture.camera

import android.animation.Animator
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.graphics.ImageFormat
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.RectF
import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.params.MeteringRectangle
import android.hardware.display.DisplayManager
import android.graphics.SurfaceTexture
import android.media.Image
import android.media.ImageReader
import android.os.Handler
import android.os.HandlerThread
import android.util.AttributeSet
import android.util.Size
import android.view.Surface
import android.view.TextureView
import android.view.View
import android.view.ViewAnimationUtils
import android.view.ViewGroup
import androidx.core.content.getSystemService
import androidx.core.view.forEach
import com.quaranix.postit.capture.VideoFrame
import com.quaranix.postit.common.WrappedException
import com.quaranix.postit.feature.capture.DemoView
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.CancellationException
import kotlin.coroutines.coroutineContext
import kotlin.math.abs
import kotlin.math.hypot
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.android.asCoroutineDispatcher
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.BroadcastChannel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.sendBlocking
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import shared.core.coroutines.AppScope
import shared.core.throwInDebug
import shared.core.tracing.Tracer
import shared.ui.animation.Interpolators
import timber.log.Timber
import android.os.Build
import camera.support.CameraState
import camera.support.cameraFlow
import camera.support.previewProcessingSize
import camera.support.sessionFlow
import kotlinx.coroutines.channels.Channel.Factory.CONFLATED
import kotlinx.coroutines.channels.produce
import s.b.k.n

/**
 * Holds the texture view and the overlay as children; onMeasure may make them larger than this
 * view, and onLayout centres and clips them.
 */
class CameraView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : ViewGroup(context, attributeSet, defStyleAttr, defStyleRes) {
  val textureView = TextureView(context)
  private val overlay = OverlayView(
      context,
      OverlayListener(this)
  )
  /**
   * Conflated, so a new subscriber sees only the latest surface event; init sends Idle so there is
   * always a value to read.
   */
  internal val surfaceStateFlow = BroadcastChannel<SurfaceEvent>(Channel.CONFLATED)

  /**
   * Both sizes start at 0x0, and an empty previewSize makes onMeasure and onLayout skip the
   * texture sizing and transform.
   */
  private var pictureSize = Size(0, 0)
  private var previewSize = Size(0, 0)
  private val clipRect = Rect()

  private val backgroundThread = HandlerThread("CameraView")
  /**
   * Lazy because the looper exists only after backgroundThread.start(), which init calls outside
   * edit mode.
   */
  private val backgroundHandler by lazy {
    Handler(backgroundThread.looper)
  }

  /**
   * Rendezvous: a JPEG image is handed over only while capture() is suspended in receive.
   */
  private val imageFlow = Channel<Image>(Channel.RENDEZVOUS)
  /**
   * Rendezvous, so setTorchEnabled's sendBlocking holds the calling thread until a consumer takes
   * the event.
   */
  internal val torchFlow = Channel<CameraEvent>(Channel.RENDEZVOUS)

  private val displayListener = DisplayListener(this)

  private lateinit var cameraManager: CameraManager
  private lateinit var scope: CoroutineScope

  lateinit var listener: CameraListener
  var demoView: DemoView? = null
  var onPreviewFrame: (suspend (VideoFrame) -> Unit)? = null

  /**
   * Swaps the preview axes when the sensor is rotated against the screen; e.g. a 1920x1080 preview
   * in that case gives a surface 1080 wide and 1920 high.
   */
  private val surfaceHeight get() = if (isSensorRotated()) previewSize.width else previewSize.height
  private val surfaceWidth get() = if (isSensorRotated()) previewSize.height else previewSize.width
  private var sensorOrientation = 0
  /**
   * Set from display.rotation when attached; combined with sensorOrientation through
   * relativeRotation for the JPEG orientation and the metering mapping.
   */
  internal var displayRotation = 0
  private var started = false
  private var torchEnabled = false

  /**
   * Written by updateMeteringRegion and read by applyMeteringControls; null means no tap region,
   * so continuous autofocus is used.
   */
  internal var meteringRectangles: Array<MeteringRectangle>? = null
  /**
   * Read by prepareForCapture to decide whether an autofocus trigger can be skipped.
   */
  internal var afMode: Int? = null
  private val transformMatrix = Matrix()

  init {
    if (!isInEditMode) {
      // cameraManager, scope and the thread are set up only outside edit mode, so the layout
      // editor never reaches camera services.
      cameraManager = context.getSystemService(CameraManager::class.java)!!
      scope = AppScope
      backgroundThread.start()
    }
    addView(textureView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    addView(overlay)
    // A send to a conflated channel never suspends, so sendBlocking returns at once here.
    surfaceStateFlow.sendBlocking(SurfaceEvent.Idle)
    textureView.transitionName = "cameraImage"
    textureView.surfaceTextureListener = SurfaceListener(this)
  }

  /**
   * Keeps the view at least as large as the preview surface in screen orientation.
   */
  override fun getSuggestedMinimumHeight() = super.getSuggestedMinimumHeight()
      .coerceAtLeast(surfaceHeight)

  override fun getSuggestedMinimumWidth() = super.getSuggestedMinimumWidth()
      .coerceAtLeast(surfaceWidth)

  /** Creates a YUV image reader whose frames are handed to [onImage] on a background dispatcher. */
  internal fun createImageReaderSurface(
    scope: CoroutineScope,
    maxImages: Int,
    size: Size,
    onImage: suspend (VideoFrame) -> Unit
  ): Surface {
    // The reader can hold up to maxImages YUV frames at once, and the queue has the same capacity;
    // e.g. maxImages 3 allows three frames in flight.
    val imageReader = ImageReader.newInstance(size.width, size.height, ImageFormat.YUV_420_888, maxImages)
    val queue = ArrayBlockingQueue<Image>(maxImages)
    val frames = Channel<Image>(Channel.RENDEZVOUS)
    scope.launch(Dispatchers.Default) {
      deliverFrames(maxImages, queue, imageReader, frames, onImage)
    }
    imageReader.setOnImageAvailableListener(ImageAvailableListener(this, queue, frames), backgroundHandler)
    // Closes the channel and the reader when the scope's Job completes; if the scope has no Job,
    // this method never closes them.
    scope.coroutineContext[Job]?.invokeOnCompletion {
      frames.close()
      imageReader.close()
    }
    return imageReader.surface
  }

  /**
   * Launched in the session scope, so the repeating request is cancelled together with the
   * session's job.
   */
  private fun startRepeatingRequest(
    scope: CoroutineScope,
    characteristics: CameraCharacteristics,
    device: CameraDevice,
    session: CameraCaptureSession,
    surfaces: List<Surface>,
    captureSurface: Surface
  ): Job = scope.launch {
    runRepeatingRequest(device, characteristics, surfaces, session, captureSurface)
  }

  /** Maps a normalized region of the preview to a metering rectangle on the sensor's active array. */
  internal fun updateMeteringRegion(characteristics: CameraCharacteristics, region: RectF) {
    // Returns without changing meteringRectangles when the active array size is unknown. Example:
    // array 4000x3000 and preview 1920x1080; the preview ratio 1.78 exceeds 1.33, so scale =
    // 4000/1920 ≈ 2.083, the scaled preview is 4000x2250, offsetX is 0 and offsetY is (3000 -
    // 2250) / 2 = 375.
    val activeArray = characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE) ?: return
    val sensorAspect = activeArray.width().toFloat() / activeArray.height()
    val scale = if (previewSize.width.toFloat() / previewSize.height > sensorAspect) {
      activeArray.width().toFloat() / previewSize.width
    } else {
      activeArray.height().toFloat() / previewSize.height
    }
    val offsetX = (activeArray.width() - previewSize.width * scale) / 2f
    val offsetY = (activeArray.height() - previewSize.height * scale) / 2f
    // Turns the normalized region into sensor orientation; at 90 degrees, (left, top, right,
    // bottom) becomes (top, 1 - right, bottom, 1 - left).
    val rotated = when (relativeRotation(sensorOrientation, displayRotation)) {
      90 -> RectF(region.top, 1f - region.right, region.bottom, 1f - region.left)
      180 -> RectF(1f - region.right, 1f - region.bottom, 1f - region.left, 1f - region.top)
      270 -> RectF(1f - region.bottom, region.left, 1f - region.top, region.right)
      else -> RectF(region)
    }
    // Scales from the 0..1 range to the preview's footprint on the array, then centres it using
    // the offsets above.
    rotated.scale(previewSize.width * scale, previewSize.height * scale)
    rotated.offset(offsetX, offsetY)
    // One rectangle at full weight, with each edge clamped to the array bounds.
    meteringRectangles = arrayOf(
        MeteringRectangle(
            Rect(
                rotated.left.roundToInt().coerceIn(0, activeArray.width()),
                rotated.top.roundToInt().coerceIn(0, activeArray.height()),
                rotated.right.roundToInt().coerceIn(0, activeArray.width()),
                rotated.bottom.roundToInt().coerceIn(0, activeArray.height())
            ),
            MeteringRectangle.METERING_WEIGHT_MAX
        )
    )
  }

  /**
   * Returns at once when there is no demo view.
   */
  suspend fun awaitDemoModeLoaded() {
    demoView?.awaitLoaded()
  }

  suspend fun capture(
    device: CameraDevice,
    characteristics: CameraCharacteristics,
    target: Surface,
    request: CameraEvent.Capture,
    session: CameraCaptureSession,
    log: Tracer,
    onCaptureFinished: () -> Unit
  ) {
    try {
      // Preview frames stop here and are not restarted by this method.
      session.stopRepeating()
      val rotation = relativeRotation(sensorOrientation, displayRotation)
      Timber.d("Creating still capture request")
      // The request uses the relative rotation from above as its JPEG orientation.
      val captureRequest = device.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE).apply {
        addTarget(target)
        set(CaptureRequest.JPEG_ORIENTATION, rotation)
        set(CaptureRequest.JPEG_QUALITY, 90.toByte())
        set(
            CaptureRequest.NOISE_REDUCTION_MODE,
            CaptureRequest.NOISE_REDUCTION_MODE_HIGH_QUALITY
        )
        set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE)
        // Overrides the AF mode set just above: it stays continuous without a region and becomes
        // AUTO with one.
        applyMeteringControls(this, characteristics)
        set(CaptureRequest.CONTROL_AWB_MODE, CaptureRequest.CONTROL_AWB_MODE_AUTO)
        set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON)
        setFlashMode(this)
      }
      // CaptureCompletionCallback gets the request, the tracer and onCaptureFinished; the image
      // itself arrives separately through imageFlow.
      session.capture(
          captureRequest.build(),
          CaptureCompletionCallback(request, log, onCaptureFinished),
          backgroundHandler
      )
      // Suspends until the reader's listener hands over the JPEG image.
      val image = imageFlow.receive()
      log.mark("imageReceived")
      // If the request's image slot does not accept the image, the image is closed so the
      // single-image reader can deliver the next one.
      if (!request.image.complete(image)) {
        image.close()
      }
      request.result.await()
    } catch (e: CancellationException) {
      request.captureStarted.cancel()
      request.image.cancel()
      request.result.cancel()
      throw e
    } catch (e: Exception) {
      Timber.e(WrappedException.wrapCallSite(e))
      request.fail(e)
      onCaptureFinished()
    }
  }

  fun releaseBackgroundThread() {
    // The quit is posted on the thread's own looper 5000 ms from now; quitSafely then runs
    // messages already due and drops later ones.
    backgroundHandler.postDelayed({ backgroundThread.quitSafely() }, 5000L)
  }

  fun isSensorRotated(): Boolean =
      (sensorOrientation % 180 == 90) != resources.configuration.isLandscape()

  /** Opens a capture session for every surface texture that becomes available, replacing the previous one. */
  suspend fun onCameraOpened(
    characteristics: CameraCharacteristics,
    device: CameraDevice,
    frameSurface: Surface?,
    captureSurface: Surface
  ) {
    // The subscription is cancelled when the caller's job completes, which ends the loop below.
    val subscription = surfaceStateFlow.openSubscription()
    coroutineContext[Job]?.invokeOnCompletion { subscription.cancel() }
    var sessionJob: Job? = null
    for (state in subscription) {
      // Each new surface event ends the previous session job, and that releases its preview
      // Surface.
      sessionJob?.cancel()
      sessionJob = when (state) {
        SurfaceEvent.Idle -> null
        is SurfaceEvent.Available -> {
          val surfaceTexture = state.surfaceTexture
          // Sets the buffer size before the Surface is made so the camera writes previewSize
          // frames into it.
          surfaceTexture.setDefaultBufferSize(previewSize.width, previewSize.height)
          // A child of the caller's Job, so stopping the camera also ends this session.
          val job = Job(coroutineContext[Job])
          val sessionScope = CoroutineScope(coroutineContext + job)
          val previewSurface = Surface(surfaceTexture)
          val targets = mutableListOf(previewSurface)
          job.invokeOnCompletion { previewSurface.release() }
          if (frameSurface != null) {
            targets.add(frameSurface)
          }
          // The capture surface is added only to the session outputs; the repeating request
          // targets just the preview and frame surfaces.
          val outputs = targets + captureSurface
          val sessionCallback = object : CameraCaptureSession.StateCallback() {
            override fun onConfigured(session: CameraCaptureSession) {
              startRepeatingRequest(sessionScope, characteristics, device, session, targets, captureSurface)
            }

            override fun onConfigureFailed(session: CameraCaptureSession) {
              // A failed configuration cancels the job, which releases the preview surface.
              job.cancel()
            }
          }
          try {
            device.createCaptureSession(outputs, sessionCallback, backgroundHandler)
          } catch (e: Exception) {
            Timber.e(WrappedException.wrapCallSite(e))
            // reportSessionFailure runs on the main thread; the job is still returned and is
            // cleaned up by the next event or by its parent.
            withContext(Dispatchers.Main) {
              reportSessionFailure()
            }
          }
          job
        }
      }
    }
  }

  suspend fun prepareForCapture(
    characteristics: CameraCharacteristics,
    session: CameraCaptureSession,
    repeatingRequestBuilder: CaptureRequest.Builder,
    callback: CameraCaptureSession.CaptureCallback
  ) {
    // Both steps share this built request and the same builder.
    val repeatingRequest = repeatingRequestBuilder.build()
    val focus: suspend (CameraCaptureSession) -> Boolean = {
      triggerAutoFocus(it, characteristics, repeatingRequestBuilder, callback, repeatingRequest)
    }
    val precapture: suspend (CameraCaptureSession) -> Unit = {
      triggerPrecapture(it, callback, repeatingRequest, repeatingRequestBuilder)
    }
    try {
      // Focus is only triggered when not already in state 2 or 4.
      if (afMode == 2 || afMode == 4 || focus(session)) {
        precapture(session)
      }
    } catch (e: CancellationException) {
      throw e
    } catch (e: Exception) {
      Timber.e(WrappedException.wrapCallSite(e))
    }
  }

  /**
   * Each region key is set only when the device supports at least one region of that kind; a
   * missing key counts as 0.
   */
  fun applyMeteringControls(builder: CaptureRequest.Builder, characteristics: CameraCharacteristics) {
    val regions = meteringRectangles
    if (regions == null || regions.isEmpty()) {
      builder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE)
    } else {
      if ((characteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AE) ?: 0) > 0) {
        builder.set(CaptureRequest.CONTROL_AE_REGIONS, meteringRectangles)
      }
      if ((characteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AF) ?: 0) > 0) {
        builder.set(CaptureRequest.CONTROL_AF_REGIONS, meteringRectangles)
      }
      if ((characteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AWB) ?: 0) > 0) {
        builder.set(CaptureRequest.CONTROL_AWB_REGIONS, meteringRectangles)
      }
      builder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_AUTO)
    }
  }

  suspend fun showDemoMode(origin: Rect?) {
    // Without a demo view there is nothing to show.
    val demoView = demoView ?: return
    awaitDemoModeLoaded()
    val animator: Animator = if (origin == null) {
      demoView.alpha = 0f
      ObjectAnimator.ofFloat(demoView, View.ALPHA, 1f)
    } else {
      val location = IntArray(2)
      demoView.getLocationOnScreen(location)
      // Converts the origin's centre from screen coordinates to the demo view's own coordinates.
      val centerX = origin.centerX() - location[0]
      val centerY = origin.centerY() - location[1]
      // The end radius reaches the farthest corner; e.g. view 1080x1920 and centre (200, 300) give
      // hypot(880, 1620) ≈ 1843.6.
      val radius = hypot(
          max(centerX, demoView.width - centerX).toFloat(),
          max(centerY, demoView.height - centerY).toFloat()
      )
      // The reveal starts from a 20 dp circle and lasts 500 ms.
      ViewAnimationUtils.createCircularReveal(
          demoView,
          centerX,
          centerY,
          resources.dpToPx(20f),
          radius
      ).apply {
        interpolator = Interpolators.standard
        duration = 500L
      }
    }
    // Made visible before the animation starts so the reveal or fade is drawn.
    demoView.visibility = View.VISIBLE
    animator.addListener(DemoRevealListener(this))
    animator.start()
    // After 300 ms the hint animation runs from its current progress to 0.
    delay(300L)
    demoView.hintAnimator.setFloatValues(demoView.hintProgress, 0f, 0f)
    demoView.hintAnimator.start()
  }

  override fun onAttachedToWindow() {
    super.onAttachedToWindow()
    if (!isInEditMode) {
      // The display listener runs on the background handler; the rotation is read once here as a
      // starting value.
      context.getSystemService<DisplayManager>()!!
          .registerDisplayListener(displayListener, backgroundHandler)
      displayRotation = display.rotation
    }
  }

  override fun onConfigurationChanged(newConfig: Configuration) {
    super.onConfigurationChanged(newConfig)
    // Measuring again picks up the new orientation for the texture's aspect and the swapped
    // surface axes.
    requestLayout()
  }

  override fun onDetachedFromWindow() {
    super.onDetachedFromWindow()
    context.getSystemService<DisplayManager>()!!.unregisterDisplayListener(displayListener)
  }

  override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
    // Each child is centred and may be larger than this view. Example: view 1080x1920 and child
    // 1080x2400 give childTop -240; the clip becomes (0, 240, 1080, 2160) in child coordinates, so
    // only the part over this view is drawn.
    forEach { child ->
      val childLeft = (width - child.measuredWidth) / 2
      val childTop = (height - child.measuredHeight) / 2
      val childRight = child.measuredWidth + childLeft
      val childBottom = child.measuredHeight + childTop
      child.layout(childLeft, childTop, childRight, childBottom)
      clipRect.set(0, 0, width, height)
      clipRect.offset(-childLeft, -childTop)
      clipRect.intersect(0, 0, childRight - childLeft, childBottom - childTop)
      child.clipBounds = clipRect
    }
    Timber.d("Layout at %dx%d", width, height)
    val display = display
    if (display != null && !previewSize.isEmpty()) {
      val viewRect = RectF(0f, 0f, textureView.width.toFloat(), textureView.height.toFloat())
      // Holds the preview buffer with its axes swapped, matching the sensor's orientation against
      // the view.
      val bufferRect = RectF(0f, 0f, previewSize.height.toFloat(), previewSize.width.toFloat())
      transformMatrix.reset()
      val centerX = viewRect.centerX()
      val centerY = viewRect.centerY()
      val rotation = surfaceRotationToDegrees(display.rotation)
      // For 90 or 270 degrees the buffer is centred on the view, mapped onto it, and scaled by the
      // larger axis ratio so it covers the view without distortion.
      if (rotation % 180 == 90) {
        bufferRect.offset(centerX - bufferRect.centerX(), centerY - bufferRect.centerY())
        val scale = max(viewRect.height() / previewSize.height, viewRect.width() / previewSize.width)
        transformMatrix.setRectToRect(viewRect, bufferRect, Matrix.ScaleToFit.FILL)
        transformMatrix.postScale(scale, scale, centerX, centerY)
      }
      // Undoes the display rotation around the centre; at 0 degrees this leaves the identity.
      transformMatrix.postRotate(-rotation.toFloat(), centerX, centerY)
      textureView.setTransform(transformMatrix)
    }
  }

  override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    var textureWidth = 0
    var aspectRatio: Float
    val textureHeight: Int
    // The texture covers the measured box at the preview's aspect r, inverted when the display is
    // at 0 or 180 degrees. Example: box 1080x1920 (0.5625) with r = 0.75 gives height 1920 and
    // width 1440, which onLayout centres at -180.
    if (measuredWidth != 0 && measuredHeight != 0 && !previewSize.isEmpty()) {
      aspectRatio = previewSize.aspectRatio()
      if (surfaceRotationToDegrees(display.rotation) % 180 == 0) {
        aspectRatio = 1 / aspectRatio
      }
      if (measuredWidth.toFloat() / measuredHeight > aspectRatio) {
        textureWidth = measuredWidth
        textureHeight = (textureWidth / aspectRatio).roundToInt()
      } else {
        textureHeight = measuredHeight
        textureWidth = (textureHeight * aspectRatio).roundToInt()
      }
    } else {
      // Without a measured size or a preview size, the texture is measured at 0x0.
      aspectRatio = 1f
      textureHeight = 0
    }
    textureView.measure(
        MeasureSpec.makeMeasureSpec(textureWidth, MeasureSpec.EXACTLY),
        MeasureSpec.makeMeasureSpec(textureHeight, MeasureSpec.EXACTLY)
    )
    // The demo view gets the aspect and fills the whole measured box; the overlay matches the
    // texture.
    demoView?.let {
      it.aspectRatio = aspectRatio
      it.updateLayout()
      it.invalidate()
    }
    demoView?.measure(
        MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.EXACTLY),
        MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.EXACTLY)
    )
    overlay.measure(
        MeasureSpec.makeMeasureSpec(textureWidth, MeasureSpec.EXACTLY),
        MeasureSpec.makeMeasureSpec(textureHeight, MeasureSpec.EXACTLY)
    )
  }

  override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
    super.onSizeChanged(w, h, oldw, oldh)
    Timber.d("Size changed to %dx%d", w, h)
    // Clips this view to its own bounds, so oversized children are not drawn outside it.
    clipRect.set(0, 0, width, height)
    clipBounds = clipRect
  }

  @SuppressLint("MissingPermission")
  fun startCamera() {
    // Repeat calls do nothing until stopCamera clears the flag.
    if (started) {
      return
    }
    started = true
    // With a demo view, the demo runs instead of the camera and scope stays AppScope.
    demoView?.let {
      it.start()
      return
    }
    // SupervisorJob, so one failing child does not cancel the others; every coroutine here runs on
    // the background thread.
    scope = CoroutineScope(
        SupervisorJob() + backgroundHandler.asCoroutineDispatcher() + CoroutineName(toString())
    )
    val cameraId = try {
      cameraManager.findCameraId()
    } catch (e: CameraAccessException) {
      Timber.e(WrappedException.wrapCallSite(e))
      // Maps each known access-error reason to a CameraErrorKind; unknown reasons count as Failed.
      listener.onCameraError(
          when (e.reason) {
            CameraAccessException.CAMERA_DISABLED -> CameraErrorKind.Disabled
            CameraAccessException.CAMERA_DISCONNECTED -> CameraErrorKind.Disconnected
            CameraAccessException.CAMERA_ERROR -> CameraErrorKind.Failed
            CameraAccessException.CAMERA_IN_USE -> CameraErrorKind.InUse
            CameraAccessException.MAX_CAMERAS_IN_USE -> CameraErrorKind.TooManyInUse
            else -> CameraErrorKind.Failed
          }
      )
      return
    }
    if (cameraId == null) {
      Timber.e(WrappedException.wrapCallSite(CameraUnavailableException("No camera available")))
      listener.onCameraError(CameraErrorKind.NoCamera)
      return
    }
    val characteristics = cameraManager.getCameraCharacteristics(cameraId)
    listener.onFlashAvailable(characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE) ?: false)
    sensorOrientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION) ?: 0
    // A relayout is needed because the surface axes depend on sensorOrientation.
    requestLayout()
    // The largest JPEG size by area; the !! throws if the map or the JPEG sizes are missing.
    pictureSize = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)!!
        .getOutputSizes(ImageFormat.JPEG)
        .maxByOrNull { it.area() }!!

    val displayMetrics = resources.displayMetrics
    val pictureSize = pictureSize
    val map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)!!
    // Preview is limited to the screen size, capped at 1920x1080.
    val maxArea = max(displayMetrics.widthPixels, displayMetrics.heightPixels).coerceAtMost(1920) *
        min(displayMetrics.widthPixels, displayMetrics.heightPixels).coerceAtMost(1080)
    val sizes = map.getOutputSizes(SurfaceTexture::class.java)
    // Among sizes that fit, the one nearest the picture's aspect wins, and ties go to the largest
    // area through the negation.
    val chosenPreviewSize = sizes.asSequence()
        .filter { it.area() <= maxArea }
        .minWithOrNull(
            compareBy(
                { abs(it.aspectRatio() - pictureSize.aspectRatio()) },
                { -it.area() }
            )
        )
        ?: run {
          // In release builds the first listed size is used.
          throwInDebug(AssertionError("Could not find a good preview size: $sizes"))
          sizes.first()
        }
    setPreviewSize(chosenPreviewSize)
    // The listener is given the picture size, not the chosen preview size.
    listener.onPreviewSizeChosen(this.pictureSize)
    scope.launch {
      openCamera(characteristics, cameraId)
    }
  }

  fun stopCamera() {
    if (!started) {
      return
    }
    started = false
    // AppScope is never cancelled; only the scope made by startCamera is, and that cancellation
    // ends the camera coroutines.
    if (scope !== AppScope) scope.cancel()
    demoView?.let { view ->
      view.sensorManager?.unregisterListener(view)
    }
  }

  fun setTorchEnabled(enabled: Boolean) {
    // Only an actual change sends an event, and the next request built reads torchEnabled through
    // setFlashMode.
    if (enabled != torchEnabled) {
      torchEnabled = enabled
      torchFlow.sendBlocking(CameraEvent.TorchChanged)
    }
  }

  private fun setFlashMode(captureRequest: CaptureRequest.Builder) {
    captureRequest.set(
        CaptureRequest.FLASH_MODE,
        if (torchEnabled) CaptureRequest.FLASH_MODE_TORCH else CaptureRequest.FLASH_MODE_OFF
    )
  }

  private fun setPreviewSize(size: Size) {
    // Relayout happens only when the size really changes.
    if (size != previewSize) {
      previewSize = size
      requestLayout()
    }
  }

  /**
   * The host's callbacks for readiness, sizes, errors, capture progress, flash availability and
   * closing.
   */
  interface CameraListener {
    fun onCameraReady()
    fun onPreviewSizeChosen(size: Size)
    fun onImageOrientation(orientation: Int)
    fun onCameraError(kind: CameraErrorKind)
    fun onCaptureStarted()
    fun onCaptureFinished()
    fun onFlashAvailable(enabled: Boolean)
    fun onCameraClosed()
  }

    private suspend fun CoroutineScope.startCameraSession(
        characteristics: CameraCharacteristics,
        cameraId: String
    ) {
        // Preview processing is skipped on emulators and on legacy camera hardware.
        val previewProcessingSurface = onPreviewFrame
            ?.takeUnless {
                // Matches by substring on the device model and manufacturer.
                Build.MODEL.contains("Emulator") ||
                    Build.MODEL.contains("Android SDK built for x86") ||
                    Build.MANUFACTURER.contains("Genymotion")
            }
            ?.takeUnless {
                characteristics[CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL] ==
                    CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY
            }
            ?.let {
                // The processing surface is created with 3 buffers at the characteristics' preview
                // processing size.
                createPreviewProcessingSurface(
                    previewProcessingScope,
                    3,
                    characteristics.previewProcessingSize(),
                    it
                )
            }

        // The reader holds one image at a time, so each capture result must be closed before the
        // next one can arrive: capture() takes it from imageFlow, and one nobody takes is closed here.
        val imageReader = ImageReader.newInstance(captureSize.width, captureSize.height, ImageFormat.JPEG, 1)
        imageReader.setOnImageAvailableListener({ reader ->
          val image = reader.acquireNextImage()
          // trySend never suspends, so the listener thread never waits on capture().
          if (imageFlow.trySend(image).isFailure) image.close()
        }, cameraHandler)

            camera_session@
            // Each session item is a boolean; false reports the closed session on the main thread
            // and waits for the next one.
            for (session in produce(block = sessionFlow(cameraId, cameraManager, cameraHandler))) {
                if (!session) {
                    withContext(Dispatchers.Main) {
                        onSessionClosed()
                    }

                    continue@camera_session
                }

                var scope: CoroutineScope? = null

                // Conflated, so when states come faster than they are handled, only the latest is
                // kept.
                for (device: CameraState in produce(capacity = CONFLATED, block = cameraFlow(cameraManager, cameraId, cameraHandler))) {
                    when (device) {
                        CameraState.Opened -> {
                            withContext(Dispatchers.Main) {
                                onCameraOpen()
                            }
                        }

                        is CameraState.Failure -> {
                            withContext(Dispatchers.Main) {
                                onCameraError(device)
                            }
                        }

                        is CameraState.Closed -> {
                            withContext(Dispatchers.Main) {
                                onCameraClosed()
                            }

                            scope = n.O(this)
                            scope.launch {
                                createCaptureSession(device, previewProcessingSurface, imageReader)
                            }
                        }
                    }
                }

                // When the state stream ends, a scope created for this session is reported on the
                // main thread and then cancelled, which stops its capture-session coroutine.
                scope?.let {
                    withContext(Dispatchers.Main) {
                        onCaptureSessionClosed()
                    }
                    it.cancel()
                }
            }
    }
}
