/*
 * Builds a two-slide PowerPoint package from a board. A base archive from raw resources is copied
 * into the output zip, then the generated slide, relationship, presentation and content-type parts
 * are appended, followed by one JPEG per note and per capture. Each companion builder returns a
 * map of placeholder names to values that loadTemplate merges into a raw XML template. Slide 1
 * shows each group as a titled group shape around its notes' pictures, and slide 2 lays the
 * captures out on a square grid. Relationship ids, picture ids and media names are all built from
 * loop indexes, and shape ids all come from one BoardLayout's nextId.
 */
package app.board.export

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Rect
import android.text.format.DateFormat
import androidx.core.graphics.ColorUtils
import androidx.exifinterface.media.ExifInterface
import app.board.color.GroupColors
import app.support.AppUtils
import app.board.layout.Bounds
import app.board.state.BoardState
import com.google.android.gms.internal.measurement.ViewGeometry
import com.quaranix.postit.R
import okio.buffer
import okio.sink
import okio.source
import java.io.OutputStream
import java.util.Date
import java.util.Locale
import java.util.SortedSet
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream
import java.util.zip.ZipOutputStream
import kotlin.math.ceil
import kotlin.math.roundToInt
import kotlin.math.sqrt

class PptxExporter {
	companion object {
		/**
		 * Written as the presentation's slide size; the background width in buildSlideHeader
		 * reuses the width.
		 */
		private const val TABLOID_LANDSCAPE_WIDTH = 9_144_000
		private const val TABLOID_LANDSCAPE_HEIGHT = 6_858_000

		@JvmField
		val INSTANCE = PptxExporter()

		/**
		 * Padding in board units added on every side of a group's frame before scaling, and added
		 * to each note's left and top offset inside its group.
		 */
		@JvmField
		val MARGIN = Bounds(30f, 30f, 30f, 30f)

		@JvmField
		val SECONDARY_INSTANCE = PptxExporter()

		/**
		 * Relationship ids "capture0", "capture1", … follow the set's iteration order, which is
		 * the same order buildCaptureSlide and writePptx use for RIDs and media names; an empty
		 * set gives an empty RAW_RELS.
		 */
		fun buildCaptureRelations(captures: SortedSet<PptxCapture>): Map<String, String> {
			val rels = captures.mapIndexed { index, _ ->
				"<Relationship Id=\"capture$index\" Type=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships/image\" Target=\"../media/capture$index.jpg\"/>\n"
			}.joinToString("")
			return mapOf("RAW_RELS" to rels)
		}

		/**
		 * Fits each capture into a cell of the grid, keeping its aspect ratio and centring it, and
		 * fills the shared sheet template. DATE, LOCATION and NUM_NOTES are left empty and the
		 * background has zero size. With no captures the loop never runs and only the title is
		 * filled.
		 */
		fun buildCaptureSlide(layout: BoardLayout): Map<String, String> {
			val boardState = layout.model
			val context = layout.context
			// Captures are laid out on a square grid
			val gridSize = ceil(sqrt(boardState.second.size.toDouble())).toFloat()
			// The cells divide a fixed 8304000 by 5360810 area; with a 3-grid each cell is 2768000
			// wide and about 1786937 high.
			val cellHeight = 5360810 / gridSize
			val cellWidth = 8304000 / gridSize
			val content = StringBuilder()
			val info = boardState.first
			boardState.second.forEachIndexed { index, capture ->
				val row = index / gridSize.roundToInt()
				val column = index % gridSize
				val orientation = capture.exifOrientation
				// Tries full cell width first; a 4000 by 3000 capture in a 2768000-wide cell would
				// be 2076000 high, which exceeds 1786937, so the height is capped and the width
				// becomes about 2382582.
				var height = cellWidth * capture.height / capture.width
				var width: Float
				if (height > cellHeight) {
					width = capture.width * cellHeight / capture.height
					height = cellHeight
				} else {
					width = cellWidth
				}
				// EXIF orientations 5 to 8 are turned by 90 degrees
				if (orientation == ExifInterface.ORIENTATION_TRANSPOSE || orientation == ExifInterface.ORIENTATION_ROTATE_90 || orientation == ExifInterface.ORIENTATION_TRANSVERSE || orientation == ExifInterface.ORIENTATION_ROTATE_270) {
					// Width and height are swapped after fitting, so the box written matches the
					// turned image while transformsFor supplies the orientation's extra
					// attributes.
					val swap = height
					height = width
					width = swap
				}
				// XPOS and YPOS centre the box inside its cell, then shift by the column or row
				// offset plus 420000 or 890000.
				val attributes = mapOf(
					"ID" to layout.nextId(),
					"RID" to "capture$index",
					"XPOS" to ((cellWidth - width) / 2 + (column * cellWidth + 420000)).roundToInt().toString(),
					"YPOS" to ((cellHeight - height) / 2 + (row * cellHeight + 890000)).roundToInt().toString(),
					"WIDTH" to width.roundToInt().toString(),
					"HEIGHT" to height.roundToInt().toString(),
					*transformsFor(orientation)
				)
				content.append(loadTemplate(context, R.raw.pptx_pic_template, attributes))
			}
			// A blank board name picks the title without a name.
			val title = if (info.name.isBlank()) {
				context.getString(R.string.export_captures_title)
			} else {
				context.getString(R.string.export_capturesWithName_title, info.name)
			}
			return mapOf(
				"TITLE" to title.escapeXml(),
				"DATE" to "",
				"LOCATION" to "",
				"NUM_NOTES" to "",
				"BG_XPOS" to "0",
				"BG_YPOS" to "0",
				"BG_WIDTH" to "0",
				"BG_HEIGHT" to "0",
				"RAW_SLIDE_CONTENT" to content.toString()
			)
		}

		/**
		 * Declares the content types of exactly two slide parts, slide1 and slide2, matching the
		 * entries writePptx creates.
		 */
		fun buildContentTypes(): Map<String, String> {
			val parts = String.format(
				Locale.ROOT,
				"\t<Override PartName=\"/ppt/slides/slide%d.xml\" ContentType=\"application/vnd.openxmlformats-officedocument.presentationml.slide+xml\"/>\n",
				1
			) + String.format(
				Locale.ROOT,
				"\t<Override PartName=\"/ppt/slides/slide%d.xml\" ContentType=\"application/vnd.openxmlformats-officedocument.presentationml.slide+xml\"/>\n",
				2
			)
			return mapOf("RAW_PARTS" to parts)
		}

		/**
		 * Produces the attributes of one group: its scaled size including MARGIN, its position
		 * from the layout, and a title label centred over its top edge. A group with a 200-wide
		 * frame at scale 10000 gets a width of (200 + 30 + 30) * 10000 = 2600000. Two ids are
		 * drawn from the layout on each call.
		 */
		fun buildGroupShape(layout: BoardLayout, pictureShapes: String, group: PptxGroup): Map<String, String> {
			val bounds = group.frame
			val scale = layout.scale
			val paint = layout.paint
			val width = ((ViewGeometry.width(bounds) + MARGIN.left + MARGIN.right) * scale).roundToInt()
			val height = ((ViewGeometry.height(bounds) + MARGIN.top + MARGIN.bottom) * scale).roundToInt()
			val title = group.name.replace("\n", " ").trim()
			// A null group colour leaves titleColor null, which selects the light grey background
			// below.
			val titleColor = group.color?.let { GroupColors.resolve(it, -1) }
			val textBounds = Rect()
			paint.getTextBounds(title, 0, title.length, textBounds)
			// Compositing onto white makes the colour opaque, so the hex written later needs no
			// alpha.
			val backgroundColor = if (titleColor != null) {
				ColorUtils.compositeColors(GroupColors.toArgb(titleColor, -1), Color.WHITE)
			} else {
				0xFFF8F8F8.toInt()
			}
			// 12700 EMU per point
			val titleHeight = ((paint.descent() - paint.ascent()) * 12700).roundToInt()
			val titleWidth = textBounds.width() * 12700
			val x = layout.xPosition(group)
			val y = layout.yPosition(group)
			val firstId = layout.nextId()
			val secondId = layout.nextId()
			// White text when it reaches a 4.5:1 contrast, black otherwise
			val whiteAlpha = ColorUtils.calculateMinimumAlpha(Color.WHITE, backgroundColor, 4.5f)
			// calculateMinimumAlpha returns -1 when white cannot reach the ratio at any alpha, and
			// only then black is used.
			val textColor = if (whiteAlpha != -1) {
				ColorUtils.setAlphaComponent(Color.WHITE, whiteAlpha)
			} else {
				ColorUtils.setAlphaComponent(Color.BLACK, ColorUtils.calculateMinimumAlpha(Color.BLACK, backgroundColor, 4.5f))
			}
			// The title box is padded by 182880 on each side, which is why the width adds 365760
			// and the X position subtracts 182880 from the centred start. Colours keep only the
			// low 24 bits, padded to six hex digits, e.g. 0xFFF8F8F8 gives "f8f8f8". The text
			// colour's alpha is forced to 255 first, so the text is written as opaque white or
			// black.
			return mapOf(
				"GROUP_TITLE" to title.escapeXml(),
				"ID1" to firstId,
				"ID2" to secondId,
				"RAW_PICS" to pictureShapes,
				"XPOS" to x.toString(),
				"YPOS" to y.toString(),
				"TITLE_XPOS" to (width / 2 + x - titleWidth / 2 - 182880).toString(),
				"TITLE_YPOS" to (y - 100000).toString(),
				"TITLE_WIDTH" to (titleWidth + 365760).toString(),
				"TITLE_HEIGHT" to (titleHeight + 91440).toString(),
				"TITLE_BACKGROUND_COLOR" to (backgroundColor and 0xffffff).toString(16).padStart(6, '0'),
				"TEXT_COLOR" to (ColorUtils.setAlphaComponent(textColor, 255) and 0xffffff).toString(16).padStart(6, '0'),
				"WIDTH" to width.toString(),
				"HEIGHT" to height.toString()
			)
		}

		/**
		 * Emits one image relationship per note, named "slide1group{g}note{n}". The same string is
		 * used as the picture's RID in writePptx and as the media file name, so all three must be
		 * built from the same indexes.
		 */
		fun buildNoteRelations(layout: BoardLayout): Map<String, String> {
			val rels = StringBuilder()
			layout.model.third.forEachIndexed { groupIndex, group ->
				group.notes.forEachIndexed { noteIndex, _ ->
					val id = "slide1group${groupIndex}note${noteIndex}"
					rels.append(
						String.format(
							Locale.ROOT,
							"<Relationship Id=\"%s\" Type=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships/image\" Target=\"../media/%s.jpg\"/>\n",
							id,
							id
						)
					)
				}
			}
			return mapOf("RAW_RELS" to rels.toString())
		}

		/**
		 * Fills the slide 1 header from the board: name, distinct capture locations, creation date
		 * and total note count, with the background band and the group shapes as slide content.
		 */
		fun buildSlideHeader(layout: BoardLayout, groupShapes: String): Map<String, String> {
			val boardState = layout.model
			val context = layout.context
			val noteCount = boardState.third.sumOf { it.notes.size }
			val name = boardState.first.name
			// Blank name and location values are replaced by a single space.
			val title = if (name.isBlank()) " " else name
			// The LinkedHashSet drops repeated locations but keeps first-seen order, and captures
			// without a location are skipped.
			val locations = boardState.second.mapNotNullTo(LinkedHashSet()) { it.location }.joinToString("  \u2022  ")
			val location = if (!locations.isBlank()) locations else " "
			val date = DateFormat.getMediumDateFormat(context).format(Date(boardState.first.creationDate.toEpochMilli()))
			val noteCountLabel = if (noteCount == 0) {
				context.getString(R.string.export_noNotes_label)
			} else {
				context.resources.getQuantityString(R.plurals.export_noteCount_label, noteCount, noteCount)
			}
			return mapOf(
				"TITLE" to title.escapeXml(),
				"LOCATION" to location.escapeXml(),
				"DATE" to date,
				"NUM_NOTES" to noteCountLabel,
				"BG_XPOS" to "0",
				"BG_YPOS" to "890000",
				"BG_WIDTH" to "$TABLOID_LANDSCAPE_WIDTH",
				"BG_HEIGHT" to "5360810",
				"RAW_SLIDE_CONTENT" to groupShapes
			)
		}

		/**
		 * Places a note's picture in slide coordinates: the note's frame is offset by the left and
		 * top margin, scaled, then shifted by its group's position. Width and height are truncated
		 * by toInt, not rounded.
		 */
		fun buildPictureShape(layout: BoardLayout, group: PptxGroup, note: PptxNote, relationId: String): Map<String, String> {
			val bounds = note.frame
			val scale = layout.scale
			// Rotation is converted from radians to degrees and normalised before scaling, so a
			// note turned by 90 degrees is written as 5400000.
			return mapOf(
				"ID" to layout.nextId(),
				"RID" to relationId,
				"XPOS" to ((bounds.left + MARGIN.left) * scale + layout.xPosition(group)).roundToInt().toString(),
				"YPOS" to ((bounds.top + MARGIN.top) * scale + layout.yPosition(group)).roundToInt().toString(),
				"WIDTH" to (ViewGeometry.width(bounds) * scale).toInt().toString(),
				"HEIGHT" to (ViewGeometry.height(bounds) * scale).toInt().toString(),
				"FLIP_HORIZONTAL" to "0",
				// Rotation is given in 1/60000 of a degree
				"ROTATION" to (AppUtils.normalizeDegrees(Math.toDegrees(note.rotation.toDouble()).toFloat()) * 60000).roundToInt().toString()
			)
		}

		/**
		 * Ids "slide1" and "slide2" here are the r:id values referenced by buildPresentationXml's
		 * slide list.
		 */
		fun buildPresentationRels(): Map<String, String> {
			val rels = String.format(
				Locale.ROOT,
				"\t<Relationship Id=\"slide%d\" Type=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships/slide\" Target=\"slides/slide%d.xml\"/>\n",
				1,
				1
			) + String.format(
				Locale.ROOT,
				"\t<Relationship Id=\"slide%d\" Type=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships/slide\" Target=\"slides/slide%d.xml\"/>\n",
				2,
				2
			)
			return mapOf("RAW_RELS" to rels)
		}

		/**
		 * Each call draws two more ids from the layout for the slide list.
		 */
		fun buildPresentationXml(layout: BoardLayout): Map<String, String> {
			val slideList = String.format(Locale.ROOT, "\t<p:sldId id=\"%s\" r:id=\"slide%d\"/>\n", layout.nextId(), 1) +
				String.format(Locale.ROOT, "\t<p:sldId id=\"%s\" r:id=\"slide%d\"/>\n", layout.nextId(), 2)
			return mapOf(
				"SLIDES_WIDTH" to "$TABLOID_LANDSCAPE_WIDTH",
				"SLIDES_HEIGHT" to "$TABLOID_LANDSCAPE_HEIGHT",
				"RAW_SLIDE_LIST" to slideList
			)
		}
	}

	/**
	 * Writes the whole package into outputStream and closes it when the ZipOutputStream is closed
	 * at the end. The group shapes are built before slide 1 is written, and every builder draws
	 * ids from the same layout, so the order of calls here fixes which ids each shape gets.
	 */
	suspend fun writePptx(context: Context, outputStream: OutputStream, boardState: BoardState) {
		ZipOutputStream(outputStream).use {
			val layout = BoardLayout(context, boardState)

			// Only base-archive entries are recorded, so the base must not already contain any of
			// the names written afterwards.
			val allEntriesWritten = mutableSetOf<String>()
			ZipInputStream(context.resources.openRawResource(R.raw.pptxbase).source().buffer().inputStream()).use { baseZip ->
				do {
					val nextEntry = baseZip.nextEntry
					if (nextEntry == null) {
						break
					} else {
						// A name repeated inside the base archive aborts the export instead of
						// producing two entries with that name.
						if (!allEntriesWritten.add(nextEntry.name)) throw IllegalStateException("Entry ${nextEntry.name} was written twice")
						it.putNextEntry(
							ZipEntry(nextEntry)
								.apply {
									// The copied entry keeps the base archive's compressed size.
									// Clearing it lets ZipOutputStream recompress the data without
									// checking it against the old size.
									setCompressedSize(-1)
								}
						)
						// readAll stops at the end of the current entry. The source is not closed,
						// because closing it would close baseZip and end the loop.
						baseZip.source().buffer().readAll(it.sink())
						it.closeEntry()
						baseZip.closeEntry()
					}
				} while (true)
			}

			val slideImagesRels = "ppt/slides/_rels/slide1.xml.rels"
			it.putNextEntry(ZipEntry(slideImagesRels))
			// Each part is written through a buffered okio sink that is flushed before closeEntry,
			// so no buffered bytes spill into the next entry. The sink is never closed because
			// that would close the zip stream itself.
			it.sink().buffer().let { sink ->
				try {
					sink.writeUtf8(loadTemplate(context, R.raw.pptx_sld_rels_template, buildNoteRelations(layout)))
				} finally {
					sink.flush()
					it.closeEntry()
				}
			}

			// Builds each group's note pictures first and then wraps them in the group template.
			// This consumes picture ids before the two group ids of each group.
			val groupShapes = StringBuilder().apply {
				for ((groupIndex, group) in boardState.third.withIndex()) {
					val pictureShapes = StringBuilder().apply {
						for ((itemIndex, item) in group.notes.withIndex()) {
							val pictureFrame = "slide1group${groupIndex}note${itemIndex}"
							val pictureShape = loadTemplate(
								context,
								R.raw.pptx_pic_template,
								buildPictureShape(layout, group, item, pictureFrame)
							)
							append(pictureShape)
						}
					}.toString()

					val groupShape = loadTemplate(context, R.raw.pptx_grp_template, buildGroupShape(layout, pictureShapes, group))
					append(groupShape)
				}
			}.toString()

			val slideXml = "ppt/slides/slide1.xml"
			it.putNextEntry(ZipEntry(slideXml))
			it.sink().buffer().let { sink ->
				try {
					sink.writeUtf8(loadTemplate(context, R.raw.pptx_sld_sheet_template, buildSlideHeader(layout, groupShapes)))
				} finally {
					sink.flush()
					it.closeEntry()
				}
			}

			val captureImagesRels = "ppt/slides/_rels/slide2.xml.rels"
			it.putNextEntry(ZipEntry(captureImagesRels))
			it.sink().buffer().let { sink ->
				try {
					sink.writeUtf8(loadTemplate(context, R.raw.pptx_sld_rels_template, buildCaptureRelations(boardState.second)))
				} finally {
					sink.flush()
					it.closeEntry()
				}
			}

			val captureXml = "ppt/slides/slide2.xml"
			it.putNextEntry(ZipEntry(captureXml))
			it.sink().buffer().let { sink ->
				try {
					sink.writeUtf8(loadTemplate(context, R.raw.pptx_sld_sheet_template, buildCaptureSlide(layout)))
				} finally {
					sink.flush()
					it.closeEntry()
				}
			}

			val presentationRelations = "ppt/_rels/presentation.xml.rels"
			it.putNextEntry(ZipEntry(presentationRelations))
			it.sink().buffer().let { sink ->
				try {
					sink.writeUtf8(loadTemplate(context, R.raw.pptx_presentation_rels_template, buildPresentationRels()))
				} finally {
					sink.flush()
					it.closeEntry()
				}
			}

			val presentationXml = "ppt/presentation.xml"
			it.putNextEntry(ZipEntry(presentationXml))
			it.sink().buffer().let { sink ->
				try {
					sink.writeUtf8(loadTemplate(context, R.raw.pptx_presentation_template, buildPresentationXml(layout)))
				} finally {
					sink.flush()
					it.closeEntry()
				}
			}

			val contentTypesXml = "[Content_Types].xml"
			it.putNextEntry(ZipEntry(contentTypesXml))
			it.sink().buffer().let { sink ->
				try {
					sink.writeUtf8(loadTemplate(context, R.raw.pptx_content_types_template, buildContentTypes()))
				} finally {
					sink.flush()
					it.closeEntry()
				}
			}

			// Media names repeat the indexes used in buildNoteRelations and the picture RIDs, so
			// each note's image matches its relationship.
			for ((groupIndex, group) in boardState.third.withIndex()) {
				for ((itemIndex, item) in group.notes.withIndex()) {
					val imageEntryName = "ppt/media/slide1group${groupIndex}note${itemIndex}.jpg"
					it.putNextEntry(ZipEntry(imageEntryName))
					it.sink().buffer().let { sink ->
						try {
							boardState.saveNoteContentToUri(item, sink)
						} finally {
							sink.flush()
							it.closeEntry()
						}
					}
				}
			}
			// Capture media use the same indexes as buildCaptureRelations and the capture slide's
			// RIDs.
			for ((index, capture) in boardState.second.withIndex()) {
				val imageEntryName = "ppt/media/capture$index.jpg"
				it.putNextEntry(ZipEntry(imageEntryName))
				it.sink().buffer().let { sink ->
					try {
						boardState.saveCaptureToUri(capture, sink)
					} finally {
						sink.flush()
						it.closeEntry()
					}
				}
			}
		}
	}
}
