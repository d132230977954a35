/*
 * Builds the words a search can match for each board, taken from board names, group names, capture
 * dates and place fields, and note texts. Each row adds to the set keyed by its board's uuid, so
 * terms from all four lists merge per board and duplicates collapse. Date labels and the formatter
 * are made once before the loops. At the end the sets become lists in an ArrayMap, inside a traced
 * block that also records the four input sizes.
 */
package app.sync

import androidx.collection.ArrayMap
import app.notes2.BoardSearchRow
import app.notes2.CaptureSearchResult
import app.notes2.SelectGroupsForSearch
import app.notes2.SelectNoteTexts
import com.quaranix.postit.R
import app.geo.ItemId
import java.time.LocalDate
import java.time.format.DateTimeFormatterBuilder
import java.time.format.FormatStyle
import java.util.Locale

internal class CalculateSearchTermsContinuation(
    private val repository: BoardRepositoryImpl,
) {

    suspend operator fun invoke(
        boards: List<BoardSearchRow>,
        groups: List<SelectGroupsForSearch>,
        captures: List<CaptureSearchResult>,
        notes: List<SelectNoteTexts>,
    ) = traced<BoardRepositoryImpl>(
        name = "calculateBoardSearchTerms",
    ) {
        record(boards.size, "boardCount")
        record(groups.size, "groupCount")
        record(captures.size, "captureCount")
        record(notes.size, "noteCount")
        // The capacity is the board count, but rows from groups, captures or notes whose board is
        // absent from boards still add their own entry through getOrPut.
        val searchTermsMap = HashMap<ItemId, MutableSet<String?>>(boards.size)
        val locale = Locale.getDefault()
        // Today and yesterday are fixed once, so every capture is compared against the same day
        // even if the loop runs past midnight.
        val today = LocalDate.now()
        val yesterday = today.minusDays(1)
        val todayLabel = repository.context.getString(R.string.common_today_label)
        val yesterdayLabel = repository.context.getString(R.string.common_yesterday_label)
        val formatter = DateTimeFormatterBuilder()
            .appendLocalized(FormatStyle.SHORT, null)
            .toFormatter(locale)
        for (i in boards) {
            // The set is created before addWords runs, so a board whose name adds no words still
            // appears in the result with an empty list.
            searchTermsMap.getOrPut(i.uuid) { mutableSetOf() }.run {
                BoardRepositoryImpl.addWords(i.name, this)
            }
        }
        for (i in groups) {
            searchTermsMap.getOrPut(i.boardUuid) { mutableSetOf() }.run {
                BoardRepositoryImpl.addWords(i.name, this)
            }
        }
        for (i in captures) {
            searchTermsMap.getOrPut(i.boardUuid) { mutableSetOf() }.run {
                BoardRepositoryImpl.addDateTerms(
                    captureDate = i.captureDate,
                    locale = locale,
                    today = today,
                    todayLabel = todayLabel,
                    yesterday = yesterday,
                    yesterdayLabel = yesterdayLabel,
                    formatter = formatter,
                    this,
                )
                BoardRepositoryImpl.addWords(i.name, this)
                BoardRepositoryImpl.addWords(i.thoroughfare, this)
                BoardRepositoryImpl.addWords(i.subThoroughfare, this)
                BoardRepositoryImpl.addWords(i.locality, this)
                BoardRepositoryImpl.addWords(i.subLocality, this)
                BoardRepositoryImpl.addWords(i.administrativeArea, this)
                BoardRepositoryImpl.addWords(i.subAdministrativeArea, this)
                BoardRepositoryImpl.addWords(i.postalCode, this)
                BoardRepositoryImpl.addWords(i.isoCountryCode, this)
                BoardRepositoryImpl.addWords(i.country, this)
                i.formattedAddressLines?.forEach {
                    BoardRepositoryImpl.addWords(it, this)
                }
            }
        }
        for (i in notes) {
            // Digital text is used when it is non-empty, then user text, then detected text; for
            // example digitalText "" with userProvidedText null and detectedText "exit" gives
            // "exit".
            val text = if (i.digitalText.isNullOrEmpty()) {
                i.userProvidedText ?: i.detectedText
            } else i.digitalText
            searchTermsMap.getOrPut(i.boardUuid) { mutableSetOf() }.run {
                BoardRepositoryImpl.addWords(text, this)
            }
        }
        return@traced ArrayMap<ItemId, List<String?>>(searchTermsMap.size).apply {
            for (entry in searchTermsMap) {
                put(entry.key, entry.value.toList())
            }
        }
    }
}
