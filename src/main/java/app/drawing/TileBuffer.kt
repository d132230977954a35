/*
 * Splits one layer's pixel area into 256-pixel square tiles, with smaller tiles on the right and
 * bottom edges. resize must run before drawing. It rebuilds tiles and a canvas per tile, reusing
 * full-size bitmaps where it can. drawTiles then composites each tile at its offset.
 */
package app.drawing

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import kotlin.math.ceil
import kotlin.math.min

private const val BUFFER_TILE_SIZE = 256

/**
 * 分块位图缓冲，按固定大小的图块保存图层像素。
 */
class TileBuffer(val config: Bitmap.Config) {
    var pixelWidth = 0
    var pixelHeight = 0
    var tilesPerRow = 0
    var tilesPerColumn = 0
    var tiles: Array<Bitmap> = emptyArray()
    var tileCanvases: Array<Canvas> = emptyArray()

    fun clearTiles() {
        tiles.forEach { bitmap -> bitmap.eraseColor(Color.TRANSPARENT) }
    }

    fun resize(width: Int, height: Int) {
        // For the same dimensions the existing tiles are only erased to transparent, and no
        // bitmaps are allocated.
        if (pixelWidth == width && pixelHeight == height) {
            clearTiles()
            return
        }

        pixelWidth = width
        pixelHeight = height
        // Example: width 600 gives ceil(600/256) = 3 tiles per row, and the last tile is 600 - 512
        // = 88 pixels wide.
        tilesPerRow = ceil(width / BUFFER_TILE_SIZE.toFloat()).toInt()
        tilesPerColumn = ceil(height / BUFFER_TILE_SIZE.toFloat()).toInt()

        // 只有完整大小的图块可以复用
        val spareTiles = ArrayList<Bitmap>(tiles.size)
        // Only full 256×256 bitmaps can fill a full slot, so edge tiles are always newly created.
        tiles.forEach { bitmap ->
            if (bitmap.width == BUFFER_TILE_SIZE && bitmap.height == BUFFER_TILE_SIZE) {
                spareTiles.add(bitmap)
            }
        }

        val nextTiles = Array(tilesPerRow * tilesPerColumn) { index ->
            val tileX = index % tilesPerRow
            val tileY = index / tilesPerRow
            val tileWidth = min(BUFFER_TILE_SIZE, width - tileX * BUFFER_TILE_SIZE)
            val tileHeight = min(BUFFER_TILE_SIZE, height - tileY * BUFFER_TILE_SIZE)
            val reusedTile = if (tileWidth == BUFFER_TILE_SIZE && tileHeight == BUFFER_TILE_SIZE) {
                // Spares are taken from the end of the list. Spares left over once every full slot
                // is filled are not kept in the new array.
                spareTiles.removeLastOrNull()
            } else {
                null
            }

            reusedTile?.apply {
                eraseColor(Color.TRANSPARENT)
            } ?: Bitmap.createBitmap(tileWidth, tileHeight, config)
        }

        tiles = nextTiles
        tileCanvases = Array(nextTiles.size) { index ->
            val tileX = index % tilesPerRow
            val tileY = index / tilesPerRow
            Canvas(nextTiles[index]).apply {
                // Each canvas is shifted by its tile's origin, so drawing in layer coordinates
                // lands in the right tile and is clipped to it.
                translate(-(tileX * BUFFER_TILE_SIZE).toFloat(), -(tileY * BUFFER_TILE_SIZE).toFloat())
            }
        }
    }

    fun drawTiles(canvas: Canvas, paint: Paint?) {
        for (tileY in 0 until tilesPerColumn) {
            for (tileX in 0 until tilesPerRow) {
                // Tiles are stored row by row, so the index is tileY * tilesPerRow + tileX.
                val tile = tiles[tileY * tilesPerRow + tileX]
                canvas.drawBitmap(
                    tile,
                    (tileX * BUFFER_TILE_SIZE).toFloat(),
                    (tileY * BUFFER_TILE_SIZE).toFloat(),
                    paint,
                )
            }
        }
    }
}
