/*
 * Gathers many small one-argument transforms into one function value, and the case index fixed at
 * construction picks which one runs. Each case casts its argument to the type it expects, so an
 * index paired with the wrong argument type throws ClassCastException.
 */
package app.sync

import androidx.datastore.core.CorruptionException
import app.cash.sqldelight.db.QueryResult
import app.net.auth.AccountLockedError
import auth.ConflictError
import app.net.auth.InvalidPasswordError
import app.board.NoteRecord
import clip.NoteClip
import com.quaranix.postit.persistence.accounts.Accounts
import com.quaranix.postit.persistence.settings.Settings
import app.notes.ui.NoteSizeAdapter
import app.geo.SizeClass
import retrofit2.Response
import store.StoreDefaults
import app.note.NoteTexts
import app.board.export.Relationship
import xlsx.XmlText
import java.util.zip.ZipEntry

class ResultMapper(
    val caseIndex: Int,
) : (Any?) -> Any? {

    /**
     * Building from a NoteSizeAdapter always selects case 7, and the adapter passed in is not
     * kept.
     */
    constructor(adapter: NoteSizeAdapter) : this(7)

    /**
     * Cases that return a constant, such as 6 and 15, still cast their argument first, so a wrong
     * type fails there too.
     */
    override fun invoke(dirPath: Any?): Any? = when (caseIndex) {
        0 -> (dirPath as Settings).let { it.copy(boardsCreated = it.boardsCreated + 1) }

        1 -> (dirPath as NoteTexts).uuid

        2 -> (dirPath as Settings).let { it.copy(boardsCreated = it.boardsCreated + 1) }

        3 -> (dirPath as Settings).copy(tutorialShown = true)

        4 -> (dirPath as ZipEntry).isDirectory

        5 -> (dirPath as ZipEntry).name

        6 -> {
            dirPath as Float
            Unit
        }

        7 -> NoteSizeAdapter.adapt(dirPath as SizeClass)

        // Gives the area of the size; for example, width 3 and height 4 give 12.
        8 -> (dirPath as SizeClass).size.let { it.width * it.height }

        9 -> (dirPath as Sequence<*>).iterator()

        10 -> dirPath

        11 -> (dirPath as Iterable<*>).iterator()

        12 -> dirPath == null

        13 -> (dirPath as Settings).copy(onboardingCompleted = true)

        14 -> (dirPath as Settings).copy(ocrOnboardingShown = true)

        15 -> {
            dirPath as a6.a_2
            QueryResult.Unit
        }

        16 -> (dirPath as Settings).copy(onboardingCompleted = true)

        17 -> NoteClip(dirPath as NoteRecord)

        18 -> (dirPath as MatchResult).groupValues[1]

        // A corrupt store is replaced by the default value.
        19 -> {
            dirPath as CorruptionException
            StoreDefaults.DEFAULT
        }

        // The safe cast gives null instead of throwing when the value is not of the second type.
        20 -> (dirPath as qm.h_2) as? up.u_2

        21 -> {
            val index = dirPath as Int
            Relationship("note$index", "image", "../media/note$index.jpg")
        }

        // One shared string entry of a spreadsheet.
        22 -> {
            // Only the first half of the pair is used, and it must be a String that is escaped
            // before it goes into the XML.
            val (text, _) = dirPath as Pair<*, *>
            """
                        |    <si>
                        |        <t>${XmlText.escape(text as String)}</t>
                        |        <phoneticPr fontId="1" type="noConversion" />
                        |    </si>
                        """.trimMargin()
        }

        23 -> (dirPath as Response<*>).body()

        24 -> (dirPath as Response<*>).let { if (it.code() == 409) ConflictError else null }

        // Status 400 maps to InvalidPasswordError and 423 to AccountLockedError, and any other
        // code gives null.
        25 -> when ((dirPath as Response<*>).code()) {
            400 -> InvalidPasswordError
            423 -> AccountLockedError
            else -> null
        }

        // An existing debug value is kept, and the default is filled in only when it is null.
        26 -> (dirPath as Response<*>).body()

        27 -> (dirPath as Accounts.Identity?)?.copy(expired = true)

        28 -> (dirPath as Settings).let { it.copy(debug = it.debug ?: Settings.Debug.default) }

        else -> {
            // Any index outside 0 to 28 lands here, and the argument is called once with each of
            // the five names in order.
            val emit = dirPath as (String) -> Any?
            emit("emit")
            emit("board")
            emit("capture")
            emit("group")
            emit("syncedFileInfo")
            Unit
        }
    }
}
