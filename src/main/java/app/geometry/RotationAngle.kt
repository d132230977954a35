package app.geometry

/** A right-angle rotation in whole degrees (0, 90, 180, 270) as radians. */
fun Int.toRotationAngle(): Float = Math.toRadians(toDouble()).toFloat()
