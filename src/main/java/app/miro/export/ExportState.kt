package app.miro.export

/**
 * What the Miro export screen shows: nothing started, starting, exporting ([ExportingState]) or
 * done ([DoneState]).
 */
sealed class ExportState {
    object Idle : ExportState() {
        override fun toString(): String = "Idle"
    }

    object Starting : ExportState() {
        override fun toString(): String = "Starting"
    }
}
