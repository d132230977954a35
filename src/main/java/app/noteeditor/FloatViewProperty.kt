package app.noteeditor

/**
 * Float property adapter whose kind picks which value is read and written; kinds 0-2 need
 * NoteTextEditor objects, others need an mb.g target.
 */
class FloatViewProperty(@JvmField val kind: Int,
                        @JvmField val target: Any?): zf.s_2() {

    override fun E(obj: Any, value: Float) {

        when (kind) {
            0 -> with(obj as NoteTextEditor) {

                progress = value
                (target as NoteTextEditor).onProgressChanged()
            }
            1 -> with(obj as NoteTextEditor) {

                applyOffset(value)
                (target as NoteTextEditor).let { if (!it.isLayoutRequested) it.relayout() }
            }
            2 -> with(obj as NoteTextEditor) {

                extent = value
                (target as NoteTextEditor).let { if (!it.isLayoutRequested) it.relayout() }
            }
            else -> (target as mb.g).p = value
        }
    }

    override fun w(obj: Any): Float { return when (kind) {
        0 -> (obj as NoteTextEditor).progress
        // The getter reads offset while the setter calls applyOffset, so it reads back whatever
        // applyOffset stores.
        1 -> (obj as NoteTextEditor).offset
        2 -> (obj as NoteTextEditor).extent
        else -> (target as mb.g).p
    } }
}
