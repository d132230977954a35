/*
 * A ViewGroup that draws a demo bitmap and an overlay bitmap inside imageRect. The image moves
 * with device tilt read from the game rotation vector sensor, and after a display rotation it
 * turns back to upright. A caption TextView sits rotated across one corner. updateImageBounds
 * makes imageRect larger than the view by the parallax limit on every side. onSensorChanged writes
 * offsetX and offsetY from the angle between the current rotation matrix and a baseline matrix.
 * onDraw then translates by those offsets plus the base offsets and rotates by rotationDegrees.
 * onConfigurationChanged folds the live offsets into the base offsets and drops the baseline.
 * takePicture cuts the visible region out of the full-resolution raw resource and encodes it as
 * JPEG; the companion loaders decode a downsampled copy and return it with the original size.
 */
package app.capture2

import android.animation.ObjectAnimator
import android.content.Context
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.BitmapRegionDecoder
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ImageDecoder
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.hardware.SensorManager.AXIS_MINUS_X
import android.hardware.SensorManager.AXIS_MINUS_Y
import android.hardware.SensorManager.AXIS_X
import android.hardware.SensorManager.AXIS_Y
import android.hardware.SensorManager.getAngleChange
import android.hardware.SensorManager.getRotationMatrixFromVector
import android.hardware.SensorManager.remapCoordinateSystem
import android.os.Build
import android.os.SystemClock
import android.util.Size
import android.util.TypedValue
import android.view.Surface
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.graphics.withRotation
import androidx.core.graphics.withTranslation
import okio.Buffer
import app.content.ErrorReporter
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import app.graphics.scale
import app.util.describe
import com.google.android.material.color.MaterialColors
import display.DisplayUtils
import app.camera.CaptureSuccess
import app.camera.CloseableImage
import app.camera.Phase
import app.camera.PhotoSource
import app.camera.PreviewPhase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.withContext
import app.imaging.DecodedImage
import app.support.AppUtils.Companion.cancelIfStarted
import app.support.AppUtils.Companion.endIfStarted
import app.support.AppUtils.Companion.normalizeDegreesInt
import kotlinx.coroutines.Job
import app.trello.export.ViewPropertyAccessor
import com.melsanor.apputils.appcompat.ui.Interpolators
import com.google.android.gms.internal.measurement.ResourceUtils
import com.quaranix.postit.R
import java.io.IOException
import kotlin.jvm.internal.Ref
import kotlin.math.PI
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * View showing the demo capture image with a sensor driven parallax effect and a demo label.
 */
class DemoCaptureView(context: Context) : ViewGroup(context), SensorEventListener {

    var pendingLoad: Job? = null
    /**
     * onDraw returns early unless both demoBitmap and overlayBitmap are set; both are scaled into
     * imageRect.
     */
    var demoBitmap: Bitmap? = null
    var overlayBitmap: Bitmap? = null
    /**
     * Multiplied by 255 and rounded to give the overlay paint alpha; when that rounds to 0 the
     * overlay is not drawn.
     */
    var overlayAlpha = 1.0f

    /** Bounds of the resulting image in local drawing coordinate space. */
    val imageRect = RectF()

    /**
     * setFloatValues replaces the start and end values before each start, in
     * onConfigurationChanged.
     */
    val rotationAnimator = ObjectAnimator.ofFloat(this, ViewPropertyAccessor("imageRotation", 5), 0.0f, 0.0f)
    /**
     * In this class the animator is only ended, in jumpDrawablesToCurrentState; it runs 0 to 1
     * over 1000 ms.
     */
    val focusAnimator =
        ObjectAnimator.ofFloat(this, ViewPropertyAccessor("focusPercent", 2), 0.0f, 1.0f).apply {
            duration = 1000
            interpolator = Interpolators.INSTANCE
        }

    // Parallax values
    var imageSize: Size? = null

    /** Offset carried over from before the last display rotation change. */
    var baseOffsetX = 0.0f
    var baseOffsetY = 0.0f

    /**
     * Live tilt offset in pixels, set by onSensorChanged and reset to 0 when the display rotation
     * changes; onDraw adds it to baseOffsetX.
     */
    var offsetX = 0.0f

    var offsetY = 0.0f

    /**
     * View size grown to the fitScale aspect ratio by updateImageBounds; it is 0 until the first
     * layout or size change.
     */
    var scaledWidth = 0.0f

    var scaledHeight = 0.0f
    val sensorManager: SensorManager? =
        ContextCompat.getSystemService(context, SensorManager::class.java)
    /**
     * Game rotation vector has no magnetometer input; null when there is no sensor manager or no
     * such sensor.
     */
    val rotationSensor = sensorManager?.getDefaultSensor(Sensor.TYPE_GAME_ROTATION_VECTOR)
    /**
     * Filled by getAngleChange with radians about the z, x and y axes; onSensorChanged uses index
     * 2 for X and index 1 for Y.
     */
    val angleChange = FloatArray(3)
    /**
     * 4x4 matrices; with a 16-element array getRotationMatrixFromVector and remapCoordinateSystem
     * write the 4x4 form.
     */
    val baseRotationMatrix = FloatArray(16)
    val currentRotationMatrix = FloatArray(16)
    val remappedMatrix = FloatArray(16)
    /**
     * While false, the next accepted sensor event becomes the new baseline instead of producing an
     * offset.
     */
    var hasSensorBaseline = false

    /** First four values of [android.hardware.SensorEvent.values] when the event has more. */
    val sensorValues = FloatArray(4)

    /**
     * Last display rotation seen, in the degrees DisplayUtils.toDegrees returns; it is compared
     * against the live rotation to filter sensor events and to remap offsets.
     */
    var displayRotation = 0

    /**
     * Canvas rotation applied in onDraw, animated toward 0 after a display rotation change.
     */
    var rotationDegrees = 0.0f

    var lastSensorTimeMs = 0L

    /**
     * Target width-to-height ratio for updateImageBounds; at 1 the scaled area is square.
     */
    var fitScale = 1f

    /**
     * Both parallax animators are restarted with end value 0 in onConfigurationChanged.
     */
    val parallaxXAnimator =
        ObjectAnimator.ofFloat(this, ViewPropertyAccessor("animatedParallaxX", 3), 0.0f, 0.0f)

    val parallaxYAnimator =
        ObjectAnimator.ofFloat(this, ViewPropertyAccessor("animatedParallaxY", 4), 0.0f, 0.0f)

    /**
     * The only child view; onLayout places it in a corner and rotates it into a diagonal band.
     */
    val label = TextView(context).apply {
        setTextAppearance(R.style.TextAppearance_PostIt_Caption)
        typeface = ResourcesCompat.getFont(context, R.font.a_3m_circular_bold)
        isAllCaps = true
        // 32 dp of horizontal and 4 dp of vertical padding, converted to pixels and truncated.
        setPadding(
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32.0f, resources.displayMetrics).toInt(),
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4.0f, resources.displayMetrics).toInt(),
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32.0f, resources.displayMetrics).toInt(),
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4.0f, resources.displayMetrics).toInt()
        )
        setBackgroundColor(MaterialColors.getColor(context, androidx.appcompat.R.attr.colorPrimary, Color.BLACK))
        setTextColor(Color.WHITE)
        setText(R.string.capture_demo_label)
    }

    /**
     * Bitmap filtering smooths the scaled draws; onDraw resets alpha before each bitmap.
     */
    val paint = Paint(Paint.FILTER_BITMAP_FLAG)

    init {
        addView(label, ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        // A ViewGroup skips onDraw by default, so without this neither bitmap would be painted.
        setWillNotDraw(false)
        transitionName = "demoView"
    }

    override fun jumpDrawablesToCurrentState() {
        super.jumpDrawablesToCurrentState()
        // Ends every animator so their final values show at once instead of animating.
        focusAnimator.endIfStarted()
        rotationAnimator.endIfStarted()
        parallaxXAnimator.endIfStarted()
        parallaxYAnimator.endIfStarted()
    }

    override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {}

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Clears any leftover rotation so the image appears upright on attach.
        rotationDegrees = 0.0f
        invalidate()
        displayRotation = DisplayUtils.toDegrees(display.rotation)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        // Example: a change from 0 to 180 lands in the first branch and negates both offsets. A
        // change where normalizeDegreesInt gives 90, with offsetX 10 and offsetY 0, gives
        // newOffsetX 0 and newOffsetY -10. Any other difference takes the last branch.
        val oldRotation = displayRotation
        displayRotation = DisplayUtils.toDegrees(display.rotation)
        if (oldRotation != displayRotation) {
            // Parallax offsets need to be re-mapped to the new rotation
            val newOffsetY: Float
            val newOffsetX: Float
            when {
                oldRotation % 180 == displayRotation % 180 -> {
                    newOffsetY = -offsetY
                    newOffsetX = -offsetX
                }
                normalizeDegreesInt(displayRotation - oldRotation) == 90 -> {
                    newOffsetY = -offsetX
                    newOffsetX = offsetY
                }
                else -> {
                    newOffsetY = offsetX
                    newOffsetX = -offsetY
                }
            }

            // Take a new sensor baseline
            hasSensorBaseline = false

            // Start x animation
            baseOffsetX += newOffsetX
            invalidate()
            offsetX = 0.0f
            parallaxXAnimator.apply {
                cancelIfStarted()
                setFloatValues(0.0f)
                start()
            }

            // Start y animation
            baseOffsetY += newOffsetY
            invalidate()
            offsetY = 0.0f
            parallaxYAnimator.apply {
                cancelIfStarted()
                setFloatValues(0.0f)
                start()
            }

        }

        // Start rotation animation
        rotationAnimator.apply {
            cancelIfStarted()
            // Turning the image back by the display change keeps it where it was on screen before
            // animating to 0. Example: 0 to 270 gives -270, which the check below turns into 90.
            rotationDegrees -= displayRotation - oldRotation
            invalidate()
            // Rotate the shorter way round
            if (rotationDegrees > 180) {
                rotationDegrees -= 360
                invalidate()
            } else if (rotationDegrees < -180) {
                rotationDegrees += 360
                invalidate()
            }
            setFloatValues(rotationDegrees, 0.0f)
            start()
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // Both bitmaps are required; a missing one skips the whole draw.
        val bitmap = demoBitmap ?: return
        val overlay = overlayBitmap ?: return
        val rect = imageRect

        // Offset canvas to handle parallax translation
        val x = offsetX + baseOffsetX
        val y = offsetY + baseOffsetY
        // Translation comes first, so the rotation pivot at the canvas centre moves with the
        // parallax offset.
        canvas.withTranslation(x, y) {
            // Rotate around the canvas center
            val degrees = rotationDegrees
            val cx = canvas.width / 2.0f
            val cy = canvas.height / 2.0f
            canvas.withRotation(degrees, cx, cy) {
                paint.alpha = 255
                canvas.drawBitmap(bitmap, null, rect, paint)
                // Example: overlayAlpha 0.5 gives 127.5, which rounds to 128.
                paint.alpha = (255 * overlayAlpha).roundToInt()
                if (paint.alpha > 0) {
                    canvas.drawBitmap(overlay, null, rect, paint)
                }
            }
        }
    }

    /**
     * Each child sits centred in a maxDimen square at a corner and is pushed outward by a quarter
     * of maxDimen. It is rotated about its own centre, so it reads as a diagonal band. The corners
     * are: ROTATION_0 top-right, 90 top-left, 180 bottom-left, 270 bottom-right.
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        updateImageBounds()

        val childCount = childCount
        for (i in 0 until childCount) {
            val child = getChildAt(i)

            val maxDimen = max(child.measuredWidth, child.measuredHeight)
            // Example: a 200x40 label gives maxDimen 200 and offset 50. At ROTATION_0 it is laid
            // out with left width-150 and top -50+80 = 30.
            val offset = (maxDimen / 4f).roundToInt()
            val rotation = display.rotation
            when (rotation) {
                Surface.ROTATION_0 -> {
                    child.rotation = 45f
                    val x = (width - maxDimen) + offset
                    val y = -offset
                    child.layout(
                        x + (maxDimen - child.measuredWidth) / 2,
                        y + (maxDimen - child.measuredHeight) / 2,
                        x + (maxDimen - child.measuredWidth) / 2 + child.measuredWidth,
                        y + (maxDimen - child.measuredHeight) / 2 + child.measuredHeight
                    )
                }
                Surface.ROTATION_90 -> {
                    child.rotation = 315f
                    val x = -offset
                    val y = -offset
                    child.layout(
                        x + (maxDimen - child.measuredWidth) / 2,
                        y + (maxDimen - child.measuredHeight) / 2,
                        x + (maxDimen - child.measuredWidth) / 2 + child.measuredWidth,
                        y + (maxDimen - child.measuredHeight) / 2 + child.measuredHeight
                    )
                }
                Surface.ROTATION_180 -> {
                    child.rotation = 45f
                    val x = -offset
                    val y = (height - maxDimen) + offset
                    child.layout(
                        x + (maxDimen - child.measuredWidth) / 2,
                        y + (maxDimen - child.measuredHeight) / 2,
                        x + (maxDimen - child.measuredWidth) / 2 + child.measuredWidth,
                        y + (maxDimen - child.measuredHeight) / 2 + child.measuredHeight
                    )
                }
                Surface.ROTATION_270 -> {
                    child.rotation = 315f
                    val x = (width - maxDimen) + offset
                    val y = (height - maxDimen) + offset
                    child.layout(
                        x + (maxDimen - child.measuredWidth) / 2,
                        y + (maxDimen - child.measuredHeight) / 2,
                        x + (maxDimen - child.measuredWidth) / 2 + child.measuredWidth,
                        y + (maxDimen - child.measuredHeight) / 2 + child.measuredHeight
                    )
                }
            }

        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // The parent specs are passed on so the label has measured sizes when onLayout reads them.
        measureChildren(widthMeasureSpec, heightMeasureSpec)
    }

    override fun onSensorChanged(event: SensorEvent) {
        // Ignore events while the stored display rotation is out of date
        val display = display ?: return
        if (DisplayUtils.toDegrees(display.rotation) != displayRotation) {
            return
        }
        if (SystemClock.elapsedRealtime() - lastSensorTimeMs < 300) {
            // Ignore events within 300 ms of lastSensorTimeMs
            return
        }

        val rotationMatrix: FloatArray
        if (event.values.size > 4) {
            // Only the first four values are passed on
            System.arraycopy(event.values, 0, sensorValues, 0, 4)
            rotationMatrix = sensorValues
        } else {
            rotationMatrix = event.values
        }
        // The first accepted event after a reset sets the baseline in display axes and produces no
        // offset.
        if (!hasSensorBaseline) {
            getRotationMatrixFromVector(currentRotationMatrix, event.values)
            remapToDisplay(baseRotationMatrix)
            hasSensorBaseline = true
        } else {
            getRotationMatrixFromVector(currentRotationMatrix, rotationMatrix)
            // With display rotations other than 0, the current matrix is remapped into display
            // axes before comparing, as the baseline was, so tilt directions match what is on screen.
            if (display.rotation == Surface.ROTATION_0) {
                getAngleChange(angleChange, currentRotationMatrix, baseRotationMatrix)
            } else {
                remapToDisplay(remappedMatrix)
                getAngleChange(angleChange, remappedMatrix, baseRotationMatrix)
            }

            // Dividing by PI and multiplying by 2 maps plus or minus 90 degrees to plus or minus
            // 1; larger tilts are clamped. Example: 0.3927 rad (22.5 degrees) becomes 0.25.
            for (i in angleChange.indices) {
                angleChange[i] = angleChange[i] / PI.toFloat() * 2
                angleChange[i] = angleChange[i].coerceIn(-1.0f, 1.0f)
            }

            // Example: scaledWidth 1000 gives a limit of 200 if that is below the cap, so an angle
            // of 0.25 shifts the image 50 px. The y angle is negated so its sign lines up with
            // screen y.
            offsetX = computeParallaxLimit(scaledWidth) * angleChange[2]
            offsetY = computeParallaxLimit(scaledHeight) * -angleChange[1]
            invalidate()
        }
    }

    /** Remaps the current matrix into display axes into [out]; at rotation 0 it is copied as it is. */
    private fun remapToDisplay(out: FloatArray) {
        when (display.rotation) {
            Surface.ROTATION_90 -> remapCoordinateSystem(currentRotationMatrix, AXIS_Y, AXIS_MINUS_X, out)
            Surface.ROTATION_180 -> remapCoordinateSystem(currentRotationMatrix, AXIS_MINUS_X, AXIS_MINUS_Y, out)
            Surface.ROTATION_270 -> remapCoordinateSystem(currentRotationMatrix, AXIS_MINUS_Y, AXIS_X, out)
            else -> System.arraycopy(currentRotationMatrix, 0, out, 0, 16)
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        updateImageBounds()
    }

    /**
     * Twenty percent of the given size, capped by ResourceUtils.dpToPxFloat(resources, 100f).
     * updateImageBounds uses it to add this margin on each side of the image, and onSensorChanged
     * uses it to scale the offset.
     */
    fun computeParallaxLimit(parallaxBaseSize: Float) = min(0.2f * parallaxBaseSize, ResourceUtils.dpToPxFloat(resources, 100f))

    /**
     * Returns null before imageSize is set; use still closes the stream. The region decoder reads
     * the full-resolution resource, so the visible area is mapped from view pixels into image
     * pixels.
     */
    fun encodeCroppedRegion(): CloseableImage? {
        return resources.openRawResource(R.raw.demo_capture).use { stream ->
            val size = imageSize ?: return null
            val decoder = (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                BitmapRegionDecoder.newInstance(stream)
            } else {
                @Suppress("DEPRECATION") BitmapRegionDecoder.newInstance(stream, true)
            })!!

            val scaledWidth = this.scaledWidth
            val scaledHeight = this.scaledHeight

            // Only centered scale and translation are applied below, no rotation
            val r = RectF(
                0.0f,
                0.0f,
                scaledWidth,
                scaledHeight
            )
            // Start from a centered crop of the view
            r.offset(
                -(scaledWidth - width) / 2.0f,
                -(scaledHeight - height) / 2.0f
            )
            // Move into the image's coordinate space, including the parallax offset
            r.offset(
                -imageRect.left - offsetX,
                -imageRect.top - offsetY
            )
            // Ratio of full image size to the drawn imageRect. Example: imageSize 4000x3000 with
            // imageRect 1300x975 gives about 3.08.
            val scale = max(
                size.width / imageRect.width(),
                size.height / imageRect.height()
            )
            r.scale(scale, scale, 0.0f, 0.0f)

            val rect = Rect()
            r.roundOut(rect)
            // Overshoot past either edge is inset from both sides, so the region stays centred.
            // Example: left 20 and right size.width+30 give widthDiff 30, so the region becomes
            // 50..size.width.
            val widthDiff = max((-rect.left - 1).coerceAtLeast(0), (rect.right - size.width).coerceAtLeast(0))
            val heightDiff = max((-rect.top - 1).coerceAtLeast(0), (rect.bottom - size.height).coerceAtLeast(0))
            rect.inset(widthDiff, heightDiff)
            // An empty region after trimming is reported and replaced by the whole image.
            if (rect.isEmpty) {
                val message = "Invalid region $rect (view size ${scaledWidth}x${scaledHeight}, bitmapSize $size)"
                ErrorReporter.report(AssertionError(message))
                rect.set(0, 0, size.width, size.height)
            }
            val croppedBitmap = decoder.decodeRegion(rect, BitmapFactory.Options().apply {
                inMutable = true
                inPreferredConfig = Bitmap.Config.ARGB_8888
            })
            // The decoder is released once the single region has been decoded.
            decoder.recycle()
            val jpegSink = Buffer()
            // JPEG at quality 100 into an okio Buffer; failure throws IOException, which reaches
            // the collector of takePicture.
            if (!croppedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, jpegSink.outputStream())) {
                throw IOException("Could not compress image: ${croppedBitmap.describe()}")
            }
            CloseableImage(jpegSink)

        }
    }

    /**
     * Takes the demo picture: the part of the demo image the view shows, as the camera's phases do
     * (Running when it could not be cut out).
     */
    fun takePicture(): Flow<Phase> = flow {
        // Both preview phases are emitted before the crop starts, so a collector sees the sequence
        // it would get from a camera.
        emit(PreviewPhase.Starting)
        emit(PreviewPhase.Stopping)
        // Decoding and compressing block, so they run on the IO dispatcher.
        val image = withContext(Dispatchers.IO) { encodeCroppedRegion() }
        emit(if (image == null) PreviewPhase.Running else CaptureSuccess(image, PhotoSource(null)))
    }

    /**
     * Example: a 1000x2000 view with fitScale 0.75 has ratio 0.5, which is not above 0.75, so
     * scaledWidth becomes 1500 and scaledHeight stays 2000.
     */
    fun updateImageBounds() {
        scaledWidth = width.toFloat()
        scaledHeight = height.toFloat()

        // Grow one side so the size matches the fitScale aspect ratio
        if (scaledWidth / scaledHeight > fitScale) {
            scaledHeight = scaledWidth / fitScale
        } else {
            scaledWidth = scaledHeight * fitScale
        }

        // Update image dimensions
        val demoBitmap = demoBitmap ?: return
        val parallaxLimitX = computeParallaxLimit(scaledWidth)
        val parallaxLimitY = computeParallaxLimit(scaledHeight)
        // At display rotations of 90 or 270 the sides swap, so the image covers the view in the
        // display's orientation; the margins let the image cover the view at full tilt.
        val imageWidth =
            if (displayRotation % 180 == 0) scaledWidth + parallaxLimitX * 2.0f else scaledHeight + parallaxLimitY * 2.0f
        val imageHeight =
            if (displayRotation % 180 == 0) scaledHeight + parallaxLimitY * 2.0f else scaledWidth + parallaxLimitX * 2.0f
        // The larger ratio makes the bitmap cover both target sides while keeping its aspect
        // ratio.
        val scale = max(imageWidth / demoBitmap.width, imageHeight / demoBitmap.height)
        val width = demoBitmap.width * scale
        val height = demoBitmap.height * scale
        imageRect.apply {
            // Emptied, moved to the view centre and grown by negative insets to width x height
            // around that point.
            setEmpty()
            // Centered on the view
            offsetTo(this@DemoCaptureView.width / 2.0f, this@DemoCaptureView.height / 2.0f)
            inset(-width / 2.0f, -height / 2.0f)
        }
    }

    companion object {
        /** Loads the resized bitmap and bounds of demo image. */
        @Throws(IOException::class)
        fun loadDemoBitmap(view: DemoCaptureView, width: Int, height: Int): DecodedImage? {
            // The first pass reads only the dimensions, with no pixel memory.
            val optionsBounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            view.resources.openRawResource(R.raw.demo_capture).use { stream ->
                BitmapFactory.decodeStream(stream, null, optionsBounds)
            }
            // The first stream has been read, so the raw resource is opened again
            val bitmap = view.resources.openRawResource(R.raw.demo_capture).use { stream ->
                val options = BitmapFactory.Options().apply {
                    // Allows the decoded bitmap up to 1.5 times the requested size.
                    val maxWidth = (width * 1.5f).roundToInt()
                    val maxHeight = (height * 1.5f).roundToInt()
                    var modulus = 1
                    // Each step divides the bounds by modulus, so inSampleSize grows as 1, 2, 4, 8.
                    // Width is checked against maxHeight and height against maxWidth. Example:
                    // outWidth 4000 with maxHeight 1500 stops at modulus 4, since 4000 / 4 = 1000.
                    while (optionsBounds.outWidth / modulus > maxHeight || optionsBounds.outHeight / modulus > maxWidth) {
                        modulus *= 2
                    }
                    // Always a power of two, since modulus starts at 1 and only doubles.
                    inSampleSize = modulus
                    inPreferredConfig = Bitmap.Config.ARGB_8888
                }
                BitmapFactory.decodeStream(stream, null, options)
            } ?: return null
            // The Size holds the original resource dimensions, not those of the sampled bitmap.
            return DecodedImage(
                bitmap,
                Size(optionsBounds.outWidth, optionsBounds.outHeight)
            )
        }

        /** Loads the resized bitmap and bounds of demo image. */
        fun decodeDemoBitmap(view: DemoCaptureView, width: Int, height: Int): DecodedImage {
            // The holder goes to ImageHeaderDecodedListener with the requested size; after
            // decodeBitmap returns, a still-null element throws below. ImageDecoder needs API 28
            // or later.
            val bounds: Ref.ObjectRef<Size> = Ref.ObjectRef()
            val bitmap = ImageDecoder.createSource(view.resources, R.raw.demo_capture).let { source ->
                ImageDecoder.decodeBitmap(
                    source,
                    ImageHeaderDecodedListener(
                        bounds,
                        width,
                        height
                    )
                )
            }
            val size = bounds.element
                ?: throw UninitializedPropertyAccessException("lateinit property size has not been initialized")
            return DecodedImage(bitmap, size)
        }
    }
}
