package app.detection

/** Names the group of a capture's notes when the capture brings no name of its own. */
typealias NoteDetector = () -> String
