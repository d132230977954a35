/*
 * Turns the rows of a SqlDelight cursor into entity objects and appends them to the list passed
 * in. A _runId of 0 maps board rows, and any other value maps note rows. Board rows get their
 * lists and folder from the two maps keyed by board id. Note rows get a location only when both
 * coordinates are present. The same list instance is returned inside QueryResult.Value and is
 * never cleared, so entries pile up if the mapper runs more than once.
 */
package app.sync

import app.cash.sqldelight.Query
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import database.BoardRow
import database.NoteRow
import entities.BoardEntity
import entities.NoteEntity
import entities.NoteLocation
import model.Folder
import java.util.ArrayList

class EntityMapper(
    private val list: ArrayList<Any>,
    private val query: Query<*>,
    private val listsByBoardId: Map<*, *>,
    private val foldersByBoardId: Map<*, *>,
    private val _runId: Int,
) : (SqlCursor) -> QueryResult<List<Any>> {

    /**
     * Only 0 selects boards; 1, 2 or any other number falls through to the note mapping.
     */
    override fun invoke(p1: SqlCursor): QueryResult<List<Any>> = when (_runId) {
        0 -> invoke1(p1)
        else -> invoke2(p1)
    }

    private fun invoke1(cursor: SqlCursor): QueryResult<List<Any>> {
        // The loop runs until the cursor reports no further row; an empty result returns the list
        // unchanged.
        while (cursor.next().value) {
            val board = query.mapper(cursor) as BoardRow
            // A board with no entry in the map gets an empty list rather than null.
            val lists = listsByBoardId[board.id] as List<*>? ?: emptyList<Any>()
            // The folder stays null when the map has no entry for this board.
            val folder = foldersByBoardId[board.id] as Folder?
            list.add(BoardEntity(board, lists, folder))
        }
        return QueryResult.Value<List<Any>>(list)
    }

    private fun invoke2(cursor: SqlCursor): QueryResult<List<Any>> {
        while (cursor.next().value) {
            val note = query.mapper(cursor) as NoteRow
            val id = note.id
            val longitude = note.longitude
            val createdAt = note.createdAt
            val text = note.text
            val color = note.color
            val size = note.size
            val latitude = note.latitude
            val empty = emptyList<Any>()
            var location: NoteLocation? = null
            // A location is only built when both coordinates are present.
            if (latitude != null && longitude != null) {
                val placeName = note.placeName
                val street = note.street
                val houseNumber = note.houseNumber
                val postalCode = note.postalCode
                val city = note.city
                val district = note.district
                val region = note.region
                val country = note.country
                val countryCode = note.countryCode
                val placeId = note.placeId
                // A null placeTypes becomes the shared empty list, so the location never holds a
                // null list.
                val placeTypes = note.placeTypes ?: empty
                location = NoteLocation(
                    latitude,
                    longitude,
                    placeName,
                    street,
                    houseNumber,
                    postalCode,
                    city,
                    district,
                    region,
                    country,
                    countryCode,
                    placeId,
                    placeTypes,
                )
            }
            // The lookup uses the note's own id as the key; a missing entry gives the empty list.
            val lists = listsByBoardId[note.id] as List<*>? ?: empty
            val entity = NoteEntity(id, createdAt, text, color, size, location, lists, foldersByBoardId)
            list.add(entity)
        }
        return QueryResult.Value<List<Any>>(list)
    }
}
