package app.content

import android.util.Size
import app.geo.ItemId

/** A rendered image of a board at a size (a thumbnail or an export), kept as a file in the ImageStore. */
data class FileTarget(val boardUuid: ItemId, val size: Size)
