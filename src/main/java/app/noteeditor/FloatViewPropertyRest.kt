package app.noteeditor

// Another version's kinds of FloatViewProperty (an mb.g target's p), which this version's DragTextView never creates.
// In FloatViewProperty.E: else -> (target as mb.g).p = value
// In FloatViewProperty.w: else -> (target as mb.g).p
