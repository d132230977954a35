package app.shape

/**
 * A drag of part of a shape (one corner, one edge or the whole quadrilateral): the shape editor
 * moves the dragged points by each finger offset.
 */
abstract class GeometryUtilKt {
    abstract fun setPositionOffset(x: Float, y: Float)
}
