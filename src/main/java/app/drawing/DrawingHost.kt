package app.drawing

/** Told by a [StrokeDrawer] about strokes and about the states it keeps. */
interface DrawingHost {
    fun onAttached(drawing: StrokeDrawer, layer: NoteLayer) {}

    fun onStrokeStarted(drawing: StrokeDrawer) {}

    fun onStrokeCancelled(drawing: StrokeDrawer) {}

    fun onStateChanged(drawing: StrokeDrawer, layer: NoteLayer) {}

    fun onStatePushed(drawing: StrokeDrawer, layer: NoteLayer) {}

    fun onActiveIndexChanged(drawing: StrokeDrawer) {}

    fun onRotated(drawing: StrokeDrawer) {}

    fun onReset(drawing: StrokeDrawer) {}
    /** The drawer's [StrokeDrawer.scale] (on-screen size of a page unit) changed. */
    fun onScaleChanged(drawing: StrokeDrawer) {}
}
