package app.imaging

import app.enhance.data.ImageSize

/** The longer side of a scaled note image; FULL is not scaled, so it covers any size. */
val ImageSize.pixels: Int
    get() = if (this == ImageSize.FULL) Int.MAX_VALUE else name.removePrefix("SIZE_").toInt()
