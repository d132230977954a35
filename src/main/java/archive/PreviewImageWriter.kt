package archive

import kotlin.jvm.internal.Ref

/**
 * The index picks the entry: 0 opens the preview image, any other value opens the thumbnail.
 */
public class PreviewImageWriter(
    public val state: ArchiveWriter,
    public val ref: Ref.ObjectRef<ArchiveEntryData>,
    public val index: Int,

) : () -> Any? {
    // Opens the preview (index 0) or thumbnail entry, stores the entry in ref and returns its sink.
    public override operator fun invoke(): Any? {
        when (this.index) {
            0 -> {
                val (sink, entry) = state.archive.openEntry("sheet-preview.png")

                // The caller reads the entry back from ref after invoke, since invoke itself
                // returns only the sink.
                ref.element = entry


                return sink

            }
            else -> {
                val (sink, entry) = state.archive.openEntry("sheet-thumbnail.png")

                ref.element = entry


                return sink

            }
        }
    }
    
    
}
