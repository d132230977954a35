/*
 * Shows the export review in a RecyclerView: a header row, one row per note group, and the notes
 * of expanded groups under their group. Row data lives in a ChangeSource, whose diff updates reach
 * this adapter through AdapterListUpdateCallback. bindReview fills the note lookup and stores the
 * review, and a click on a group row toggles its uuid in expandedGroupIds. Both then call
 * dispatchUpdates to rebuild and diff the rows. Binding reads rows by position from the store's
 * items and launches preview loading in each holder's scope.
 */
package app.export3

import android.content.Context
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.AdapterListUpdateCallback
import androidx.recyclerview.widget.RecyclerView
import app.board.NoteGroup
import app.board.NoteRecord
import app.board.ReviewGroups
import com.melsanor.apputils.recyclerview.BaseRecyclerAdapter
import com.quaranix.postit.R
import com.quaranix.postit.databinding.ItemReviewExportReviewHeaderBinding
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import app.sync.ImageProcessor

internal class ReviewExportAdapter(
        context: Context,
        private val scope: CoroutineScope,
        private val imageLoader: ImageProcessor,
        private val headerText: String,
        private val clickListener: (NoteRecord) -> Unit
) : BaseRecyclerAdapter(context) {
    /**
     * Declared nullable, yet every access except getItemCount goes through requireStore, which
     * throws if the value is null. getItemCount reports 0 instead.
     */
    private val store: ChangeSource? = ChangeSource(AdapterListUpdateCallback(this))

    /**
     * Only group rows add to the total. For example, groups with noteCount 2 and 3 give 5.
     */
    fun getCount(): Int = requireStore().items.fold(0) { acc, listItem ->
        acc + listItem.numberOfNotes
    }

    private inline val ExportListItem.numberOfNotes: Int get() = when (this) {
        is ExportSpacerItem -> 0
        is ExportGroupItem -> this.noteCount
        is ExportNoteItem -> 0
    }

    fun requireStore(): ChangeSource {
        return checkNotNull(store) { "Adapter has been destroyed" }
    }

    /**
     * Adds each group row's full note list size, whether or not the group is expanded. getCount,
     * by contrast, adds noteCount.
     */
    fun getCollectedNotes(): Int = requireStore().items.fold(0) { acc, listItem ->
        acc + listItem.collectedNotes
    }

    private inline val ExportListItem.collectedNotes: Int get() = when (this) {
        is ExportSpacerItem -> 0
        is ExportGroupItem -> this.group.notes.size
        is ExportNoteItem -> 0
    }

    /**
     * Layout ids serve as view types, and createNewViewHolder switches on the same ids.
     */
    override fun getItemViewType(position: Int): Int = when (requireStore().items[position]) {
        is ExportSpacerItem -> R.layout.item_review_export_review_header
        is ExportGroupItem -> R.layout.item_review_export_group
        is ExportNoteItem -> R.layout.item_review_export_note
    }

    override fun createNewViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = when (viewType) {
        R.layout.item_review_export_review_header -> {
            val binding = ItemReviewExportReviewHeaderBinding.inflate(inflater, parent, false)
            // The header text is set once here, because binding an AutoHolder does nothing.
            val holder = AutoHolder(binding.root)
            binding.textViewReviewHeader.text = headerText
            holder
        }
        // Group rows report clicks by position to onItemClicked, while note rows pass their note
        // to the caller's clickListener.
        R.layout.item_review_export_group -> ExportGroupViewHolder(inflater, parent, scope, imageLoader, { id -> onItemClicked(id) })
        R.layout.item_review_export_note -> ExportNoteViewHolder(inflater, parent, scope, imageLoader, clickListener)
        else -> throw IllegalArgumentException("Unknown view type $viewType")
    }

    override fun onViewHolderCreated(viewType: Int, holder: RecyclerView.ViewHolder) {
        requireStore()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = requireStore().items[position]
        when (holder) {
            is AutoHolder -> Unit
            is ExportGroupViewHolder -> {
                val holderScope = holder.scope
                // The cast holds as long as getItemViewType and the holder type agree for this
                // position.
                val groupItem = item as ExportGroupItem
                val noteCount = groupItem.noteCount
                val group = groupItem.group
                val isExpanded = requireStore().expandedGroupIds.contains(group.uuid)
                holder.item = groupItem
                val binding = holder.binding
                val expandIcon = binding.imageExpand
                val secondNoteView = binding.viewSecondNote
                val firstNoteImage = binding.imageFirstNote
                val notes = group.notes
                binding.textGroupName.text = group.groupName
                val itemContext = holder.itemView.context
                // Worked example: with 5 notes and noteCount 5, the all-notes label is shown. With
                // noteCount 2, the plural label gets quantity 3.
                binding.textNotesSummary.text = when {
                    group.notes.size == 0 -> itemContext.getText(R.string.export_emptyGroup_label)
                    noteCount == group.notes.size -> itemContext.getText(R.string.export_allNotesContainText_label)
                    else -> itemContext.resources.getQuantityString(R.plurals.export_notesContainText_label,
                            group.notes.size - noteCount, group.notes.size - noteCount)
                }
                expandIcon.rotation = if (isExpanded) 180f else 0f
                // Empty groups hide the arrow and are not clickable, so they cannot be expanded.
                expandIcon.visibility = if (group.notes.size > 0) View.VISIBLE else View.GONE
                binding.root.isClickable = group.notes.size > 0
                // A single note is drawn offset and flat; several notes are stacked with elevation.
                when (notes.size) {
                    0 -> {
                        firstNoteImage.visibility = View.GONE
                        secondNoteView.visibility = View.GONE
                    }
                    1 -> {
                        val displayMetrics = firstNoteImage.context.resources.displayMetrics
                        // 2dp is converted to pixels, and the image is shifted left and down by
                        // that amount.
                        firstNoteImage.translationX = -TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2f, displayMetrics)
                        firstNoteImage.translationY = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2f, displayMetrics)
                        firstNoteImage.elevation = 0f
                        // A null color becomes 0, which is fully transparent.
                        firstNoteImage.setBackgroundColor(notes[0].color ?: 0)
                        // The image is cleared before loading, so a recycled holder does not show
                        // an earlier preview meanwhile.
                        firstNoteImage.setImageDrawable(null)
                        holder.imageJob = holderScope.launch { holder.loadPreview(groupItem, firstNoteImage) }
                        firstNoteImage.visibility = View.VISIBLE
                        secondNoteView.visibility = View.GONE
                    }
                    else -> {
                        firstNoteImage.translationX = 0f
                        firstNoteImage.translationY = 0f
                        // The front note is lifted by 8dp so it sits above the second note view.
                        firstNoteImage.elevation = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8f,
                                firstNoteImage.context.resources.displayMetrics)
                        firstNoteImage.setBackgroundColor(notes[0].color ?: 0)
                        firstNoteImage.setImageDrawable(null)
                        holder.imageJob = holderScope.launch { holder.loadPreview(groupItem, firstNoteImage) }
                        firstNoteImage.visibility = View.VISIBLE
                        secondNoteView.visibility = View.VISIBLE
                        secondNoteView.setBackgroundColor(notes[1].color ?: 0)
                    }
                }
            }
            is ExportNoteViewHolder -> {
                val noteItem = item as ExportNoteItem
                holder.item = noteItem
                val binding = holder.binding
                binding.imageNote.setImageDrawable(null)
                holder.imageJob = holder.scope.launch { holder.loadPreview(noteItem) }
                val note = noteItem.note
                // Newlines become spaces so the text reads as one run.
                binding.textNote.text = note.text?.replace('\n', ' ')
                val isReadOnly = note.hasDigitalText
                val hasNoText = note.text.isNullOrEmpty()
                // Add-text shows only for notes that are neither read-only nor carrying text. Edit
                // shows for every note that is not read-only.
                binding.buttonAddText.visibility = if (!isReadOnly && hasNoText) View.VISIBLE else View.GONE
                binding.buttonEdit.visibility = if (!isReadOnly) View.VISIBLE else View.GONE
            }
        }
    }

    /**
     * Returns 0 instead of throwing when the store is null.
     */
    override fun getItemCount(): Int = store?.items?.size ?: 0

    fun bindReview(notesForReview: ReviewGroups) {
        // The lookup is filled only while it is empty. Notes that first appear in a later review
        // are not added and stay hidden.
        if (requireStore().groupsByUuid.isEmpty()) {
            requireStore().groupsByUuid = notesForReview.groups.asSequence()
                    .flatMap { group: NoteGroup ->
                        group.notes.asSequence()
                    }
                    .associate { it.uuid to it }
        }

        requireStore().review = notesForReview
        requireStore().dispatchUpdates(context)
    }

    private fun onItemClicked(position: Int) {
        // NO_POSITION comes from a holder no longer bound to a row, so the click is dropped.
        if (position != RecyclerView.NO_POSITION) {
            when (val selectedItem = requireStore().items[position]) {
                is ExportGroupItem -> {
                    // A click toggles the group. If its uuid is present it is removed, otherwise
                    // it is added, so a second click collapses the group again.
                    val toCollapse = requireStore().expandedGroupIds.firstOrNull { id ->
                        selectedItem.group.uuid == id
                    }
                    val toExpand = toCollapse == null

                    if (toCollapse != null) requireStore().expandedGroupIds.remove(toCollapse)
                    if (toExpand) requireStore().expandedGroupIds.add(selectedItem.group.uuid)

                    requireStore().dispatchUpdates(context)
                }
                else -> Unit
            }
        }
    }
}
