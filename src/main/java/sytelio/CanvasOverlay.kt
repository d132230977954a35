package sytelio

/** A child of a CanvasView laid out over the viewport; it never becomes the scrolled content. */
interface CanvasOverlay : CanvasChild
