/*
 * Holds the board thumbnail size. Equality, hashing and the string form all depend on that single
 * field, just as the generated data class members would.
 */
package app.sync

import android.util.Size

data class ImagesConfig(val boardThumbnailSize: Size) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ImagesConfig) return false
        if (boardThumbnailSize != other.boardThumbnailSize) return false
        return true
    }

    override fun hashCode(): Int = boardThumbnailSize.hashCode()

    override fun toString(): String = "ImagesConfig(boardThumbnailSize=$boardThumbnailSize)"
}
