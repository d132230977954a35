package app.camera

import android.graphics.RectF

// A tapped focus area.
internal class FocusArea(val area: RectF) : CaptureStage()
