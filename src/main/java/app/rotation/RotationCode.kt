package app.rotation

/** A turn in degrees as one of 0, 90, 180 and 270 (for a multiple of 90): -90 gives 270. */
val Int.rotationCode: Int
    get() = Math.floorMod(this, 360)
