/*
 * Shows library boards in a RecyclerView list whose first row is a one-pixel-high spacer, so every
 * board sits one position after its index in the item list. The adapter sets up click and optional
 * long-click handling when it is built, diffs old and new LibraryBoard lists, and binds each board
 * row. Binding a row sets size limits, shows a placeholder with import progress or starts a
 * thumbnail load on the given coroutine scope, and sets the sync indicators. setPendingBoard
 * stores a board id and a callback that binding reads, and the callback runs when that board's row
 * is bound. showCheckmark and showSyncIcons are read only at bind time, so a change affects only
 * rows bound afterwards.
 */
package app.library

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.Space
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.animation2.setPaddingEndCompat
import app.binding.BoardItemBinding
import app.geo.ItemId
import app.note.DeletionState
import app.content.ParcelableUuid2
import app.note.SingleNote
import app.note.SyncState
import app.sync.ImageProcessor
import com.melsanor.apputils.recyclerview.ItemListAdapter
import com.quaranix.postit.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.math.roundToInt

class LibraryBoardAdapter(
    context: Context,
    private val scope: CoroutineScope,
    private val imageRepository: ImageProcessor,
    selectionListener: (ItemId, String, SyncState, DeletionState?, Boolean, BoardViewHolder) -> Unit,
    longClickCallback: ((ItemId) -> Boolean)?,
    clickMapper: ((Any?) -> Any?)?
) : ItemListAdapter(context) {
    /**
     * Read at bind time: a row shows the checkmark only when this is true and the board's import
     * progress has reached 1.
     */
    var showCheckmark: Boolean = false
    /**
     * Read at bind time: it enables the offline cloud icon beside the name for boards that are
     * awaiting sync or have an offline or expired-session error.
     */
    var showSyncIcons: Boolean = false

    /**
     * Compared with each bound board's uuid. Neither field is cleared after the callback runs, so
     * every later bind of the same board invokes it again.
     */
    var lastBoardId: ItemId? = null

    var angleHelper: (() -> Unit)? = null

    /** [callback] runs once the board [boardId] is bound (a returning screen's shared element). */
    fun setPendingBoard(boardId: ItemId, callback: () -> Unit) {
        lastBoardId = boardId
        angleHelper = callback
    }

    /**
     * The click listener is always installed; the long-click listener only when a callback was
     * given.
     */
    init {
        setItemClickListener(BoardBinder(this, selectionListener, clickMapper))
        if (longClickCallback != null) {
            setItemLongClickListener(BoardListener(this, longClickCallback))
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun createCallback(oldList: List<Any>, newList: List<Any>): DiffUtil.Callback {
        // Both casts assume the lists hold only LibraryBoard items.
        return BoardItemDiffCallback(oldList as List<LibraryBoard>, newList as List<LibraryBoard>)
    }

    override fun createNewViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            VIEW_TYPE_LARGE -> BoardViewHolderL(createLargeListItemView(context))
            VIEW_TYPE_STANDARD -> GrowingImageViewHolder(BoardItemBinding.inflate(inflater, parent, false), scope, imageRepository)
            VIEW_TYPE_MEETING -> BoardViewHolderM(ItemLibraryParticipantSessionBinding.inflate(inflater, parent, false).root)
            else -> throw IllegalArgumentException("Unknown view type $viewType")
        }
    }

    override fun getItemCount(): Int {
        // Adds one row for the leading spacer, but only when there are items: 3 boards give 4
        // rows, and 0 boards give 0 rows with no spacer.
        return super.getItemCount().let { if (it > 0) it + 1 else it }
    }

    override fun getItemViewType(position: Int): Int {
        // Position 0 is the spacer, and every other position reads items[position - 1], so
        // position 3 shows items[2]. Any item that is not a LibraryBoard throws.
        return if (position == 0) VIEW_TYPE_LARGE else when (items[position - 1]) {
            is LibraryBoard -> VIEW_TYPE_STANDARD
            else -> throw NoWhenBranchMatchedException()
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val boardHolder = holder as BoardViewHolder
        when (boardHolder) {
            is GrowingImageViewHolder -> {
                // Uses the same one-row offset as getItemViewType.
                val board = getItem(position - 1) as LibraryBoard
                boardHolder.bind(
                    board = board,
                    uuid = board.uuid,
                    name = board.name,
                    isEmpty = board.isEmpty,
                    thumbnail = board.thumbnail,
                    bgThumbnail = board.singleNote,
                    syncState = board.syncState,
                    syncError = board.syncError,
                    selected = board.isSelected)
            }
            is BoardViewHolderM -> getItem(position - 1) as ParticipantSession
            is BoardViewHolderL -> Unit
            else -> throw NoWhenBranchMatchedException()
        }
    }

    private fun GrowingImageViewHolder.bind(
        board: LibraryBoard,
        uuid: ItemId,
        name: String,
        isEmpty: Boolean,
        thumbnail: ParcelableUuid2?,
        bgThumbnail: SingleNote?,
        syncState: SyncState?,
        syncError: DeletionState?,
        selected: Boolean
    ) {
        this.board = board
        val progress = board.importProgress

        // Option to toggle visibility of checkmark
        val showCheckmark = this@LibraryBoardAdapter.showCheckmark

        // Option to toggle visibility of sync state indicator
        val showSyncIcons = this@LibraryBoardAdapter.showSyncIcons

        // Notifies the listener when the last known board has been bound
        val onSoftBoardLoaded: () -> Unit = {
            if (board.uuid == lastBoardId) {
                angleHelper?.invoke()
            }
        }
        state = board

        with(binding) {
            // The maximum size is the thumbnail dimension plus the container's padding on both
            // sides, so the padding does not eat into the image area.
            with(imageContainer.layoutParams as ConstraintLayout.LayoutParams) {
                matchConstraintMaxWidth = imageContainer.paddingLeft +
                        itemView.context.resources.getDimensionPixelSize(R.dimen.board_thumbnail_width) +
                        imageContainer.paddingRight
                matchConstraintMaxHeight = imageContainer.paddingTop +
                        itemView.context.resources.getDimensionPixelSize(R.dimen.board_thumbnail_height) +
                        imageContainer.paddingBottom
                imageContainer.layoutParams = this
            }
            with(itemView) {
                tag = uuid
                // The transition name is built from the uuid, so a shared-element transition can
                // find this row's image by board.
                imageView.transitionName = context.getString(R.string.transition_name_for_board, uuid)
                isSelected = selected
                // Default options, may be overridden if necessary
                imageView.rotation = 0f
                imageView.setBackgroundResource(0)
            }
            // A null thumbnail means the board is still importing, so only the progress branch
            // shows the bar.
            importProgress.visibility = if (thumbnail == null) View.VISIBLE else View.GONE
            val job = if (thumbnail == null) {
                // Progress runs from 0 to 1. For example, 0.456 becomes 46 and shows as
                // determinate, while 0 or anything that rounds to 100 or more shows as
                // indeterminate.
                val percent = (100f * progress).roundToInt()
                importProgress.isIndeterminate = percent == 0 || percent >= 100
                importProgress.setProgress(percent, true)
                // The placeholder image is set once and then tracked by the flag, so repeated
                // progress rebinds do not reset the image. The other two branches clear the flag.
                if (!isPlaceholderShown) {
                    imageView.setImageResource(R.drawable.placeholder_board_thumbnail)
                    isPlaceholderShown = true
                }
                onSoftBoardLoaded()
                null
            } else if (!isEmpty) {
                // Without a single note, the limits and aspect ratio come from the board thumbnail
                // dimensions. With one, they come from the single-note dimensions and the note's
                // own size.
                if (bgThumbnail == null) {
                    imageView.maxWidth = itemView.context.resources.getDimensionPixelSize(R.dimen.board_thumbnail_width)
                    imageView.maxHeight = itemView.context.resources.getDimensionPixelSize(R.dimen.board_thumbnail_height)
                    imageView.background = null
                    imageView.aspectRatio = imageView.maxWidth.toFloat() / imageView.maxHeight
                    imageView.rotation = 0f
                } else {
                    imageView.maxWidth = itemView.context.resources.getDimensionPixelSize(R.dimen.singleNoteBoard_thumbnail_width)
                    imageView.maxHeight = itemView.context.resources.getDimensionPixelSize(R.dimen.singleNoteBoard_thumbnail_height)
                    imageView.setBackgroundResource(R.drawable.bg_single_note_outline)
                    imageView.aspectRatio = bgThumbnail.width / bgThumbnail.height
                    // The note's rotation is turned from radians to degrees and capped at 90. For
                    // example, 0.5 rad gives about 28.6 degrees.
                    imageView.rotation = Math.toDegrees(bgThumbnail.rotation.toDouble()).toFloat().coerceAtMost(90f)
                }
                isPlaceholderShown = false
                // The launched Job becomes this branch's result, so it is stored as loadJob below.
                // The bound-board callback is passed to loadThumbnail instead of being called
                // here.
                scope.launch { loadThumbnail(board, onSoftBoardLoaded) }
            } else {
                isPlaceholderShown = false
                imageView.setImageBitmap(null)
                onSoftBoardLoaded()
                null
            }
            // The holder's earlier load is cancelled before the new one is stored, so only the
            // load from the latest bind stays active.
            loadJob?.cancel()
            loadJob = job
        }
        binding.name.text = name
        // Offline and expired-session errors show the normal offline cloud icon,
        // other errors show the problem marker instead.
        val errorOffline = syncState == SyncState.ERROR
                && (syncError == DeletionState.OFFLINE || syncError == DeletionState.SESSION_EXPIRED)
        // Awaiting sync and offline or expired-session errors share the offline cloud icon. Other
        // errors use the problem marker instead.
        val showSyncIcon = showSyncIcons && (syncState == SyncState.AWAITING_SYNC || errorOffline)
        with(binding.name) {
            setCompoundDrawablesRelativeWithIntrinsicBounds(
                if (showSyncIcon) R.drawable.ic_cloud_sync_offline else 0, 0, 0, 0)
            val existingPadding = paddingStart
            val iconWidth = if (showSyncIcon) {
                // The end padding grows by the icon width plus the drawable padding. A missing
                // drawable counts as 0.
                compoundDrawablesRelative[0]?.bounds?.width().let { it ?: 0 } + compoundDrawablePadding
            } else 0
            setPaddingEndCompat(existingPadding + iconWidth)
        }
        binding.emptyStateLabel.visibility = if (isEmpty) View.VISIBLE else View.GONE
        binding.checkmark.visibility = if (showCheckmark && progress >= 1f) View.VISIBLE else View.GONE
        binding.cloudSyncProgress.visibility = if (syncState == SyncState.SYNCING) View.VISIBLE else View.GONE
        // && binds tighter than ||, so a conflict alone shows the marker, while an error shows it
        // only when it is neither offline nor an expired session. This makes the marker and the
        // offline cloud icon exclusive.
        val showError = syncState == SyncState.CONFLICT
                || syncState == SyncState.ERROR
                && (syncError != DeletionState.OFFLINE && syncError != DeletionState.SESSION_EXPIRED)
        binding.cloudSyncProblemMarker.visibility = if (showError) View.VISIBLE else View.GONE
        if (showError) {
            // Conflicts and other errors use different marker images.
            binding.cloudSyncProblemMarker.setImageResource(if (syncState == SyncState.CONFLICT) {
                R.drawable.ic_cloud_sync_conflict
            } else {
                R.drawable.ic_cloud_sync_error
            })
        }
    }

    companion object {
        private const val VIEW_TYPE_STANDARD = 1
        /**
         * Type 0 is used only for the spacer at position 0.
         */
        private const val VIEW_TYPE_LARGE = 0
        private const val VIEW_TYPE_MEETING = 2
    }

}

/**
 * The spacer is a full-width Space only one pixel tall, so the leading row takes almost no height.
 */
private fun createLargeListItemView(context: Context): Space {
    return Space(context).apply {
        layoutParams = RecyclerView.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            1
        )
    }

}
