package app.identity

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** A row of the default typeface list: a typeface to pick or the closing text row. */
internal open class TypefaceViewHolder(view: View) : RecyclerView.ViewHolder(view)

/** The text row after the typefaces; it keeps its layout's content. */
internal class TypefaceTextViewHolder(view: View) : TypefaceViewHolder(view)
