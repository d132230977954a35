package whatsnew

/**
 * Kind 0 refreshes row position of a WhatsNewAdapter. Any other kind builds a PendingIntent for
 * NoteWidgetConfigActivity, using position as the widget id.
 */
class DeferredTask(private val target: Any, private val position: Int, private val kind: Int) : () -> Any {
    override operator fun invoke(): Any = when (this.kind) {
        0 -> (this.target as WhatsNewAdapter).notifyItemChanged(this.position)
        // Kind 1 (the note widget's pick-note intent) waits in DeferredTaskRest.kt (out) with
        // NoteWidgetUpdater; nothing builds a kind-1 task yet.
        else -> error("DeferredTask kind " + this.kind + " waits for NoteWidgetUpdater")
    }
}
