package app.flow

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** A row of the Lucid folder list: a folder or the footer. */
abstract class LucidFolderBaseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

/** The footer under the Lucid folders. */
class LucidFolderFooterViewHolder(itemView: View) : LucidFolderBaseViewHolder(itemView)
