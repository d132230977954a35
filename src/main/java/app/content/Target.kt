package app.content

/** The launcher shortcuts: capture notes with the camera, import images, create a digital note. */
enum class Target {
    CAMERA,
    IMPORT,
    CREATE_NOTE,
}
