package app.enhance.data

/**
 * Sizes of a note image, by its longer side in pixels; FULL is the image as stored. The order is
 * relied on (toByteLimit maps by ordinal).
 */
enum class ImageSize {
    SIZE_64,
    SIZE_128,
    SIZE_256,
    SIZE_512,
    SIZE_1024,
    SIZE_2048,
    FULL
}
