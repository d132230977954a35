package app.analytics

/** Where an outside service was linked: from an export or from the settings (in the order BooleanStrings.targetToString names them). */
enum class ExportState {
    Export,
    Settings,
}
