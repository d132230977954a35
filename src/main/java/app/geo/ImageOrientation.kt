package app.geo

/** How a captured image is turned (EXIF orientation), stored with a capture. */
enum class ImageOrientation {
    UP,
    DOWN,
    LEFT,
    RIGHT,
    UP_MIRRORED,
    DOWN_MIRRORED,
    LEFT_MIRRORED,
    RIGHT_MIRRORED,
}
