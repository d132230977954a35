// The opcodes of LambdaDispatcher but 14 (NullOnErrorFactory's error handler, in LambdaDispatcher.kt): bodies of
// callers that are out or of another version (ARCHIVE's lambda bundle).
package app.archive

import app.board2.BoardRefreshAction
import app.board2.BoardUpdateAction
import app.board2.BoardUpdateEffect
import app.board2.EnhanceImageAction
import app.board2.NoteActionTask
import app.board2.ReenhanceImageAction
import android.graphics.PointF
import android.net.Uri
import android.util.SizeF
import android.view.View
import app.board.MultiplexLambda
import callback.Callback
import com.google.android.gms.internal.measurement.BoundsUtils
import com.google.android.gms.internal.measurement.PlacementUtils
import com.google.android.gms.internal.measurement.RectUtils
import com.quaranix.postit.feature.capture.CaptureFragment
import com.quaranix.postit.feature.lucid.api.LucidApi
import com.quaranix.postit.feature.miro.api.MiroApiImpl
import com.quaranix.postit.feature.miro.api.MiroRequests
import com.quaranix.postit.feature.noteeditor.NoteEditorFragment
import com.quaranix.postit.feature.noteeditor.resize.ContentScaleModeButton
import com.quaranix.postit.feature.productlisting.ProductListingRepositoryImpl
import com.quaranix.postit.feature.productlisting.ui.ProductListingAdapter
import com.quaranix.postit.feature.productlisting.ui.ProductListingViewHolder
import com.quaranix.postit.feature.settings.common.BaseSettingsFragment
import com.quaranix.postit.feature.settings.developer.SurveyResultsDeveloperSettingsFragment
import com.quaranix.postit.feature.settings.developer.SurveysDeveloperSettingsFragment
import com.quaranix.postit.feature.settings.galbevel.GalbeVelFragment
import com.quaranix.postit.persistence.accounts.Accounts
import com.quaranix.postit.persistence.accounts.AccountsRepositoryImpl
import com.squareup.moshi.JsonDataException
import composeutil.ComposableLambdas
import database.ContentImageBinder
import database.MappingLambda
import database.Note
import database.NoteDeletionQuery
import database.NoteEditRow
import database.NoteLayoutBinder
import database.NoteNotifyLambda
import app.notes2.NoteOcrInfoQuery
import database.NoteOcrInfoRow
import database.OcrMapperLambda
import app.notes2.QueryDispatcher
import app.notes2.SelectForDeletion
import app.notes2.SelectForGroupDeletion
import app.persistence.Database
import dbimpl.AppDatabase
import devsettings.SurveyItemKey
import app.debugmenu.SurveyListItems
import app.export.BaseExportService
import exportmodel.NoteExport
import groupwrites.GroupWrites
import helpers.BoardLookup
import helpers.EditHelpers
import helpers.LaunchRequests
import app.geo.ItemId
import app.geo.NoteSize
import app.geo.SyncId
import app.sync.ImageRepository
import app.json.NullOnErrorFactory
import app.board.layout.BoardTransactionActionRest
import app.board.layout.GroupBoard
import layout.GroupNote
import app.board.layout.NoteGroup
import layout.NoteState
import app.board.layout.StateWithNotes
import lazylist.LazyScope
import sytelio.ModelFactory
import mathutil.MathUtils
import app.note.Group
import app.note.NoteDetails
import note.NoteEditInfo
import note.NoteEntry
import note.NoteOcrInfo
import app.note.TextElement
import noteedit.EditWrites
import notewrites.NoteWrites
import app.product.Retailer
import selection.SelectableNote
import services.LinkedServiceType
import sets.SetUtils
import settingsui.SettingsEntry
import sqlcursor.Cursor2
import sqldriver.QueryValue
import sqldriver.StatementDriver
import sqlquery.Query2
import state.MutableStateHolder
import state.StateHolder
import strings.TextLimits
import app.content.ParcelableUuid2
import web.Links
import work.BoardJob
import java.lang.reflect.Type
import java.time.Instant
import java.util.UUID
import kotlin.jvm.internal.Ref

/**
 * Runs one of many small callbacks, chosen by [opcode]. Each branch casts its two captured values
 * and the invoke argument to the types it expects, so a wrong type for the chosen opcode fails
 * with ClassCastException when invoked, not when constructed. Most branches return Unit, but some
 * return a built object, a request result, a QueryValue, a nullable value or true. A caller must
 * therefore know which opcode it created.
 */
class LambdaDispatcherRest : Callback {
    /**
     * Set once in a constructor and read only to pick the branch in invoke.
     */
    @JvmField
    val opcode: Int
    /**
     * The two captured values are untyped. Each branch decides what they hold, and some branches
     * read only one of them.
     */
    @JvmField
    val capturedFirst: Any?
    @JvmField
    val capturedSecond: Any?

    constructor(first: Callback?, second: Any?, opcode: Int) {
        this.opcode = opcode
        capturedFirst = first
        capturedSecond = second
    }

    /**
     * [input] is whatever the callback is called with: a cursor, a view, an error, a database row,
     * a lazy list scope and so on. The error-handling branches accept it as null.
     */
    override fun invoke(input: Any?): Any? {
        val first = capturedFirst
        val second = capturedSecond
        return when (opcode) {
            // Reads every row of the cursor. Each row is mapped with the query's mapper and passed
            // to onEach before it is added to the list, and the list is returned wrapped in a
            // QueryValue. An empty cursor gives an empty list, and onEach is never called.
            0 -> {
                val query = second as Query2<*>
                val onEach = first as Callback
                val cursor = input as Cursor2
                val list = ArrayList<Any?>()
                // The cursor's step result is unwrapped as a Boolean, and false ends the reading.
                while (cursor.next().value as Boolean) {
                    val row = query.mapper.invoke(cursor)
                    onEach.invoke(row)
                    list.add(row)
                }
                QueryValue(list)
            }
            // Forwards a settings entry click, with the clicked view, to the fragment's entry
            // handler.
            1 -> {
                val fragment = second as BaseSettingsFragment
                val entry = first as SettingsEntry
                val view = input as View
                BaseSettingsFragment.onEntryClick(fragment, entry, view)
                Unit
            }
            // Turns one note of a group into an export record. The record carries the group's
            // name, the note's own name looked up by its state uuid, the background colour, the
            // rotation, and a size made from the state's width and height. A note missing from
            // namesByNote gets a null name rather than failing.
            2 -> {
                val group = second as NoteGroup
                val namesByNote = first as Map<Any?, Any?>
                val note = input as GroupNote
                val contentImageUuid = note.contentImageUuid
                val name = group.name
                val noteName = namesByNote[note.state.uuid] as String?
                val backgroundColor = note.backgroundColor
                val rotation = note.rotation
                val state = note.state
                val width = state.width
                val height = state.height
                val size = NoteSize(width, height)
                NoteExport(contentImageUuid, name, noteName, backgroundColor, rotation, size)
            }
            // Completion handler for a capture job. The fragment's job is cleared only if it is
            // still this job, so a job finishing after a newer one started leaves the newer one in
            // place. It runs the same way whether or not an error was passed.
            3 -> {
                val fragment = second as CaptureFragment
                val job = first as BoardJob
                val error = input as Throwable?
                if (fragment.captureJob == job) {
                    fragment.captureJob = null
                }
                Unit
            }
            // The captured state flag is set to false before onResult runs, so the callback
            // already sees it reset.
            4 -> {
                val onResult = first as Callback
                (second as MutableStateHolder).value = false
                onResult.invoke(input)
                Unit
            }
            // Completion handler for an export: the export id leaves activeExports whether the
            // export ended with an error or not.
            5 -> {
                val service = second as BaseExportService
                val exportId = first as String
                val error = input as Throwable?
                service.activeExports.remove(exportId)
                Unit
            }
            // Opcodes 6 to 8 each pass the captured values and the Miro API service given as input
            // to the matching MiroApiImpl request, and return its result.
            6 -> MiroApiImpl.requestBoard(second as String, first as String, input as MiroApiImpl.ApiService)
            7 -> MiroApiImpl.requestAccount(second as MiroApiImpl, first as String, input as MiroApiImpl.ApiService)
            8 -> MiroApiImpl.requestCreateBoard(
                second as String,
                first as MiroRequests.CreateBoard,
                input as MiroApiImpl.ApiService
            )
            // Reports a product listing parse failure with its message and JsonDataException; the
            // result of that call is returned.
            9 -> {
                val message = second as String
                val error = first as JsonDataException
                ProductListingRepositoryImpl.onParseFailure(message, error)
            }
            // Routes a retailer tap from a listing view holder to the adapter.
            10 -> {
                ProductListingAdapter.onRetailerClick(
                    second as ProductListingViewHolder.Notes,
                    first as ProductListingAdapter,
                    input as Retailer
                )
            }
            // Hands the callback, the Miro account id and the current accounts to the Miro account
            // update, and returns its result.
            11 -> AccountsRepositoryImpl.updateMiroAccount(first as Callback, second as Accounts.Miro.ID, input as Accounts)
            // Opcodes 12 and 13 fill a lazy list with one item per entry in the state holder's
            // list. Each builds its key with SurveyItemKey and its item content with
            // SurveyListItems, and the two branches differ only in the first argument to
            // SurveyItemKey (1 here, 2 there) and the last argument to SurveyListItems (0 here, 1
            // there).
            12 -> {
                val results = second as StateHolder
                val fragment = first as SurveyResultsDeveloperSettingsFragment
                val scope = input as LazyScope
                // The list is read from the holder when the callback runs, so the item count
                // follows its current value. A value that is not a List fails the cast.
                val value = results.value as List<*>
                scope.items(
                    value.size,
                    SurveyItemKey(1, value),
                    ComposableLambdas.create(SurveyListItems(value, fragment, 0), -632812321, true)
                )
                Unit
            }
            13 -> {
                val surveys = second as StateHolder
                val fragment = first as SurveysDeveloperSettingsFragment
                val scope = input as LazyScope
                val value = surveys.value as List<*>
                scope.items(
                    value.size,
                    SurveyItemKey(2, value),
                    ComposableLambdas.create(SurveyListItems(value, fragment, 1), -632812321, true)
                )
                Unit
            }
            // Opens the authorization page of the service given by its ordinal: 0 uses the Trello
            // contract and launcher, 1 the Miro ones and 2 the Lucid ones. Each builds a launch
            // request from the contract's authorization URL, configures it with the clicked view's
            // context and starts it through launchSafely. Any other ordinal throws
            // NoWhenBranchMatchedException.
            15 -> {
                val fragment = second as GalbeVelFragment
                val view = first as View
                val serviceType = input as LinkedServiceType
                when (serviceType.ordinal) {
                    0 -> {
                        val launcher = fragment.trelloAuthLauncher
                        val trelloAuthContract = fragment.trelloAuthContract
                        val request = Links.newLaunchRequest(Links.parse(trelloAuthContract.authorizationUrl))
                        val context = view.context
                        LaunchRequests.configure(request, context)
                        fragment.launchSafely(launcher, request.build())
                    }
                    1 -> {
                        val launcher = fragment.miroAuthLauncher
                        val miroAuthContract = fragment.miroAuthContract
                        val request = Links.newLaunchRequest(Links.parse(miroAuthContract.authorizationUrl))
                        val context = view.context
                        LaunchRequests.configure(request, context)
                        fragment.launchSafely(launcher, request.build())
                    }
                    2 -> {
                        val launcher = fragment.lucidAuthLauncher
                        val lucidAuthContract = fragment.lucidAuthContract
                        val request = Links.newLaunchRequest(Links.parse(lucidAuthContract.authorizationUrl))
                        val context = view.context
                        LaunchRequests.configure(request, context)
                        fragment.launchSafely(launcher, request.build())
                    }
                    else -> throw NoWhenBranchMatchedException()
                }
                Unit
            }
            // Builds a Lucid account from a token response and the user it belongs to.
            16 -> {
                val token = second as LucidApi.Token
                val user = first as LucidApi.User
                val lucid = input as Accounts.Lucid?
                val accessToken = token.accessToken
                val refreshToken = token.refreshToken
                val currentTimeMillis = System.currentTimeMillis()
                // Token lifetime is given in seconds
                val expiresAt = token.expiresIn * 1000 + currentTimeMillis
                val id = user.id
                val accountId = user.accountId
                val email = user.email
                val name = user.name
                val username = user.username
                val accountUser = Accounts.Lucid.User(id, accountId, name, email, username)
                Accounts.Lucid(accessToken, refreshToken, expiresAt, accountUser)
            }
            // Returns a copy of the identity held in the ref with only its user replaced. The ref
            // must already hold an Identity, or the cast fails.
            17 -> {
                val identityRef = second as Ref.ObjectRef<*>
                val user = first as Accounts.Identity.User
                val identity = input as Accounts.Identity?
                (identityRef.element as Accounts.Identity).copy(user = user)
            }
            // Wraps a note entry for selection; it is marked selected only when its uuid is in the
            // selected set.
            18 -> {
                val group = second as Group
                val selectedUuids = first as Set<Any?>
                val entry = input as NoteEntry
                val contains = selectedUuids.contains(entry.uuid)
                SelectableNote(group, entry, contains)
            }
            // Writes a note action's two group snapshots in a fixed order. First come the first
            // group's state and each of its notes, then the second group's state and notes. The
            // board of the first group then gets a new random change id and the current time
            // through updateThumbnailByGroup.
            19 -> {
                val database = second as Database
                val task = first as NoteActionTask
                val appDatabase = database as AppDatabase
                val groupDao = appDatabase.groupDao
                val before = task.first as StateWithNotes
                val after = task.second as StateWithNotes
                GroupWrites.insertGroupState(groupDao, before.state)
                val noteDao = appDatabase.noteDao
                for (note in before.notes as Iterable<NoteState>) {
                    NoteWrites.insertNote(noteDao, note)
                }
                GroupWrites.insertGroupState(appDatabase.groupDao, after.state)
                val iterator = after.notes.iterator()
                while (iterator.hasNext()) {
                    NoteWrites.insertNote(noteDao, iterator.next() as NoteState)
                }
                // The second group's note order, taken from the task's third element, is written
                // only after both groups' notes have been inserted.
                noteDao.updateNoteOrder(after.state.uuid, task.third as List<*>)
                val boardQueries = appDatabase.boardQueries
                val uuid = UUID.randomUUID()
                boardQueries.updateThumbnailByGroup(ParcelableUuid2(uuid), Instant.now(), before.state.uuid)
                Unit
            }
            // Applies a group layout update in three steps: the board's thumbnail marker is
            // refreshed with a new random id and the current time, then the group state is
            // written, then each note's layout fields are written row by row.
            20 -> {
                val database = second as Database
                val action = first as BoardUpdateAction
                val appDatabase = database as AppDatabase
                val boardQueries = appDatabase.boardQueries
                val uuid = UUID.randomUUID()
                val changeId = ParcelableUuid2(uuid)
                val instant = Instant.now()
                val boardUuid = action.target as ItemId
                boardQueries.updateThumbnail(changeId, instant, boardUuid)
                val groupDao = appDatabase.groupDao
                val groupWithNotes = action.payload as StateWithNotes
                GroupWrites.updateGroupState(groupDao, boardUuid, groupWithNotes.state)
                // Each note gets a single UPDATE, matched by its uuid, that binds eight values:
                // the group index, centre x and y, layout index, z-order, rotation, the group uuid
                // and the note uuid. Listeners are notified after every row. With no notes, only
                // the thumbnail and the group state change.
                for (note in groupWithNotes.notes as List<NoteState>) {
                    val noteDao = appDatabase.noteDao
                    val groupIndex = note.groupIndex
                    val centerX = note.centerX
                    val centerY = note.centerY
                    val layoutIndex = note.layoutIndex
                    val layoutZOrder = note.layoutZOrder
                    val layoutRotation = note.layoutRotation
                    val groupUuid = groupWithNotes.state.uuid
                    val noteUuid = note.uuid
                    (noteDao.driver as StatementDriver).execute(
                        -683869156,
                        "UPDATE note\nSET\n    groupIndex = ?,\n    centerX = ?,\n    centerY = ?,\n    layoutIndex = ?,\n    layoutZOrder = ?,\n    layoutRotation = ?,\n    groupUuid = ?\nWHERE uuid = ?",
                        8,
                        NoteLayoutBinder(
                            noteDao,
                            groupIndex,
                            centerX,
                            centerY,
                            layoutIndex,
                            layoutZOrder,
                            layoutRotation,
                            groupUuid,
                            noteUuid
                        )
                    )
                    noteDao.notifyQueries(-683869156, NoteNotifyLambda(2))
                }
                Unit
            }
            // Collects note uuids for a group deletion and gathers image names per capture. Only
            // notes that have both a capture uuid and a content image name add an image. Linked
            // sets and maps keep first-seen order and drop duplicates. For example, notes with
            // images a and b from capture c, plus one note without a capture, give {c: {a, b}} and
            // all three uuids.
            21 -> {
                val noteUuids = second as LinkedHashSet<Any?>
                val imagesByCapture = first as LinkedHashMap<Any?, Any?>
                val note = input as SelectForGroupDeletion
                noteUuids.add(note.uuid)
                val captureUuid = note.captureUuid
                val imageName = note.contentImageName
                if (captureUuid != null && imageName != null) {
                    var imageNames = imagesByCapture[captureUuid]
                    if (imageNames == null) {
                        imageNames = LinkedHashSet<Any?>()
                        imagesByCapture[captureUuid] = imageNames
                    }
                    (imageNames as MutableSet<Any?>).add(imageName)
                }
                Unit
            }
            // Deletes one note by its sync id. When the query finds no row, nothing is changed.
            22 -> {
                val database = second as Database
                val effect = first as BoardUpdateEffect
                val noteDao = (database as AppDatabase).noteDao
                val noteUuid = effect.payload as SyncId
                val rowMapper = ModelFactory(4)
                val mapper = MappingLambda(rowMapper, 9, noteDao)
                val deleted = NoteDeletionQuery(noteDao, noteUuid, mapper).fetchOneOrNull() as SelectForDeletion?
                if (deleted != null) {
                    val deletedUuid = deleted.uuid
                    // The note's group must be found, or IllegalStateException is thrown. If the
                    // group holds no note with that uuid, first throws NoSuchElementException.
                    val group = BoardLookup.findGroupByUuid(database, deleted.groupUuid)
                        ?: throw IllegalStateException("Required value was null.")
                    val noteList = group.noteList
                    val groupNote = (noteList.items as Iterable<GroupNote>).first { it.state.uuid == deletedUuid }
                    // The note is detached from the in-memory group before its row is deleted, and
                    // the board is then refreshed through withBoard.
                    group.detachNote(groupNote)
                    val appDatabase = database as AppDatabase
                    appDatabase.noteDao.deleteByUuid(deletedUuid)
                    BoardLookup.withBoard(database, group)
                    val imageName = deleted.contentImageName
                    val captureUuid = deleted.captureUuid
                    // The capture image is removed only when the note had both an image name and a
                    // capture uuid.
                    if (imageName != null && captureUuid != null) {
                        EditHelpers.removeCaptureImages(appDatabase.captureQueries, captureUuid, SetUtils.setOfOne(imageName))
                    }
                    val boardQueries = appDatabase.boardQueries
                    val uuid = UUID.randomUUID()
                    boardQueries.updateThumbnailByGroup(ParcelableUuid2(uuid), Instant.now(), group.state.uuid)
                    // Orphan cleanup runs last, after the note row, its capture image and the
                    // thumbnail marker have been handled.
                    appDatabase.orphanQueries.deleteOrphans()
                }
                Unit
            }
            // Merges the source boards into the target board, both in memory and in the database;
            // a missing target changes nothing. Source uuids that do not resolve to a board are
            // skipped in memory, but their group and capture rows are still reassigned below.
            23 -> {
                val database = second as Database
                val action = first as BoardRefreshAction
                val boardUuid = action.boardUuid
                val sources = action.source as Set<ItemId>
                val board = BoardLookup.findBoardByUuid(database, boardUuid)
                if (board != null) {
                    val groups = board.groups
                    val sourceBoards = ArrayList<GroupBoard>()
                    val iterator = sources.iterator()
                    while (iterator.hasNext()) {
                        val sourceBoard = BoardLookup.findBoardByUuid(database, iterator.next())
                        if (sourceBoard != null) {
                            sourceBoards.add(sourceBoard)
                        }
                    }
                    // The target may not be among its own resolved sources; if it is,
                    // IllegalArgumentException is thrown.
                    if (sourceBoards.contains(board)) {
                        throw IllegalArgumentException("Failed requirement.")
                    }
                    // occupied starts with the bounds of the target's own groups and grows with
                    // each placed source, so every later source is placed clear of the earlier
                    // ones.
                    val occupied = arrayListOf(BoundsUtils.boundsOf(groups))
                    for (sourceBoard in sourceBoards) {
                        val bounds = BoundsUtils.boundsOf(sourceBoard.groups)
                        val width = RectUtils.width(bounds)
                        val height = RectUtils.height(bounds)
                        val size = SizeF(width, height)
                        val position = PointF()
                        // Places the moved groups where they do not overlap the areas already taken
                        PlacementUtils.findFreePosition(occupied, size, position)
                        val x = position.x
                        val y = position.y
                        val groupIterator = sourceBoard.groupsByUuid.values.iterator()
                        // The shift moves a source's bounding box so its top-left corner lands on
                        // the free position. For example, bounds at left 10 and top 20 with a
                        // position of (300, 20) give dx 290 and dy 0, and every group of that
                        // source is moved by that amount.
                        val dx = x - bounds.left
                        val dy = y - bounds.top
                        // Each group is removed from the source's map and must belong to that
                        // source, or IllegalArgumentException is thrown. It is then detached, the
                        // board view is told, and the group is shifted, attached to the target and
                        // committed with false.
                        while (groupIterator.hasNext()) {
                            val group = groupIterator.next() as NoteGroup
                            groupIterator.remove()
                            if (group.board != sourceBoard) {
                                throw IllegalArgumentException("Failed requirement.")
                            }
                            group.board = null
                            val boardView = sourceBoard.boardView
                            if (boardView != null) {
                                boardView.onGroupDetached(sourceBoard, group)
                            }
                            group.translate(dx, dy)
                            board.attachGroup(group)
                            group.commitState(false)
                        }
                        // The bounds are shifted by the same amount so the area added to occupied
                        // matches where the groups now sit.
                        EditHelpers.offset(bounds, dx, dy)
                        occupied.add(bounds)
                    }
                    board.updateBoardBounds()
                    // For each source uuid, every group and capture row is reassigned to the
                    // target, and listeners are notified after each statement.
                    for (sourceUuid in sources) {
                        val appDatabase = database as AppDatabase
                        val groupQueries = appDatabase.groupDao
                        (groupQueries.driver as StatementDriver).execute(
                            1842190157,
                            "UPDATE `group` SET boardUuid = ? WHERE boardUuid = ?",
                            2,
                            MultiplexLambda(groupQueries, boardUuid, sourceUuid, 18)
                        )
                        groupQueries.notifyQueries(1842190157, QueryDispatcher(8))
                        val captureQueries = appDatabase.captureQueries
                        (captureQueries.driver as StatementDriver).execute(
                            -665944154,
                            "UPDATE capture SET boardUuid = ? WHERE boardUuid = ?",
                            2,
                            MultiplexLambda(captureQueries, boardUuid, sourceUuid, 17)
                        )
                        captureQueries.notifyQueries(-665944154, QueryDispatcher(7))
                    }
                    // The state of each group in the target's groups collection is then written.
                    for (group in groups as Collection<NoteGroup>) {
                        GroupWrites.insertGroupState((database as AppDatabase).groupDao, group.state)
                    }
                    // Source boards are deleted only when the action is forced; otherwise they
                    // remain, emptied of their groups and captures.
                    if (action.force) {
                        (database as AppDatabase).boardQueries.deleteBoards(sources)
                    }
                    // The target's thumbnail marker is refreshed last, with a new random id and
                    // the current time.
                    val boardQueries = (database as AppDatabase).boardQueries
                    val uuid = UUID.randomUUID()
                    boardQueries.updateThumbnail(ParcelableUuid2(uuid), Instant.now(), boardUuid)
                }
                Unit
            }
            // Swaps in an enhanced content image for a note, with the width and height of its size
            // class. A note that no longer exists is left alone.
            24 -> {
                val database = second as Database
                val action = first as EnhanceImageAction
                val appDatabase = database as AppDatabase
                val noteDao = appDatabase.noteDao
                val noteUuid = action.noteUuid
                val note = noteDao.selectByUuid(noteUuid).fetchOneOrNull() as Note?
                if (note != null) {
                    val updateDao = appDatabase.noteDao
                    val contentImageUuid = action.contentImageUuid
                    val sizeClass = action.sizeClass
                    val size = sizeClass.size
                    val width = size.width
                    val height = size.height
                    val rotation = note.layoutRotation
                    // Keeps only the part of the rotation left after whole quarter turns
                    val layoutRotation =
                        (rotation - MathUtils.floor(rotation / 1.5707963267948966) * 1.5707963267948966).toFloat()
                    (updateDao.driver as StatementDriver).execute(
                        -372467196,
                        "UPDATE note\nSET\n    contentImageUuid = ?,\n    sizeClass = ?,\n    width = ?,\n    height = ?,\n    layoutRotation = ?\nWHERE uuid = ?",
                        6,
                        ContentImageBinder(updateDao, contentImageUuid, sizeClass, width, height, layoutRotation, noteUuid)
                    )
                    updateDao.notifyQueries(-372467196, NoteNotifyLambda(0))
                    // The image request behind the enhancement is recorded in the note's edit data
                    // through EditWrites.updateEnhancement.
                    EditWrites.updateEnhancement(appDatabase.noteEditQueries, noteUuid, action.imageRequest)
                    val group = BoardLookup.findGroupByUuid(database, note.groupUuid)
                        ?: throw IllegalStateException("Required value was null.")
                    // The group is laid out again and committed with true. The board is refreshed
                    // through withBoard only when the group's snapshot changed, so an unchanged
                    // layout skips that step.
                    val snapshot = group.createSnapshot()
                    group.layoutEngine.relayout()
                    group.commitState(true)
                    if (group.createSnapshot() != snapshot) {
                        BoardLookup.withBoard(database, group)
                    }
                    val boardQueries = appDatabase.boardQueries
                    val uuid = UUID.randomUUID()
                    boardQueries.updateThumbnailByNote(ParcelableUuid2(uuid), Instant.now(), noteUuid)
                }
                Unit
            }
            // Saves the user's text for a note. For example, with recognized text "Buy milk",
            // typing "Buy milk" stores null while typing "Buy bread" stores "Buy bread". When both
            // are null, null is stored.
            25 -> {
                val database = second as Database
                val task = first as NoteActionTask
                val appDatabase = database as AppDatabase
                val ocrQueries = appDatabase.noteOcrInfoQueries
                val noteUuid = task.first as SyncId
                val mapper = QueryDispatcher(23)
                val recognizedText = NoteOcrInfoQuery(ocrQueries, noteUuid, mapper).fetchOneOrNull() as String?
                val noteDao = appDatabase.noteDao
                val text = task.third as String?
                // Text that equals the recognized text is not stored as user-provided
                val userText = if (text == recognizedText) null else text
                (noteDao.driver as StatementDriver).execute(
                    -1053100892,
                    "UPDATE note SET userProvidedText = ? WHERE uuid = ?",
                    2,
                    MultiplexLambda(userText, noteDao, noteUuid, 19)
                )
                noteDao.notifyQueries(-1053100892, NoteNotifyLambda(3))
                // Only the change timestamp of the board given as the task's second element is set
                // to now; no thumbnail marker is written here.
                appDatabase.boardQueries.updateChangeTimestamp(Instant.now(), SetUtils.setOfOne(task.second as ItemId))
                Unit
            }
            // Writes a new content image, background colour and enhancement method to a note. It
            // then refreshes the thumbnail marker through the note and deletes the note's stored
            // edit info.
            26 -> {
                val database = second as Database
                val action = first as ReenhanceImageAction
                val appDatabase = database as AppDatabase
                val noteDao = appDatabase.noteDao
                val contentImageUuid = action.contentImageUuid
                val backgroundColor = action.backgroundColor
                val enhancementMethod = action.enhancementMethod
                val noteUuid = action.noteUuid
                (noteDao.driver as StatementDriver).execute(
                    490156177,
                    "UPDATE note SET contentImageUuid = ?, backgroundColor = ?, enhancementMethod = ? WHERE uuid = ?",
                    4,
                    BoardTransactionActionRest(noteDao, contentImageUuid, backgroundColor, enhancementMethod, noteUuid, 5)
                )
                noteDao.notifyQueries(490156177, NoteNotifyLambda(4))
                val boardQueries = appDatabase.boardQueries
                val uuid = UUID.randomUUID()
                boardQueries.updateThumbnailByNote(ParcelableUuid2(uuid), Instant.now(), noteUuid)
                appDatabase.noteEditQueries.deleteEditInfo(noteUuid)
                Unit
            }
            // Loads a note's details, or returns null when the note does not exist. The edit info
            // and the OCR info are each null when their own row is missing.
            27 -> {
                val database = second as Database
                val noteUuid = first as SyncId
                val appDatabase = database as AppDatabase
                val note = appDatabase.noteDao.selectByUuid(noteUuid).fetchOneOrNull() as Note?
                val details: NoteDetails? = if (note == null) {
                    null
                } else {
                    val editRow = appDatabase.noteEditQueries.selectEditInfo(noteUuid).fetchOneOrNull() as NoteEditRow?
                    val editInfo: NoteEditInfo? = if (editRow != null) {
                        val backgroundColor = editRow.backgroundColor
                        val drawingImageUuid = editRow.drawingImageUuid
                        val imageUuid = editRow.imageUuid
                        val text = editRow.text
                        // A text element is built only when the edit row has text, and the text is
                        // passed through TextLimits.truncate with a limit of 500 first.
                        val textElement: TextElement? = if (text != null) {
                            val truncated = TextLimits.truncate(500, text)
                            val textCenterX = editRow.textCenterX
                            val textCenterY = editRow.textCenterY
                            val textColor = editRow.textColor
                            val textSize = editRow.textSize
                            val textAutomaticTextSize = editRow.textAutomaticTextSize
                            val textAlignment = editRow.textAlignment
                            val textTypeface = editRow.textTypeface
                            val textWidth = editRow.textWidth
                            val textHeight = editRow.textHeight
                            val textRotation = editRow.textRotation
                            TextElement(
                                truncated,
                                textCenterX,
                                textCenterY,
                                textSize,
                                textWidth,
                                textHeight,
                                textRotation,
                                textAutomaticTextSize,
                                textColor,
                                textAlignment,
                                textTypeface
                            )
                        } else {
                            null
                        }
                        NoteEditInfo(backgroundColor, drawingImageUuid, imageUuid, textElement)
                    } else {
                        null
                    }
                    val ocrQueries = appDatabase.noteOcrInfoQueries
                    val rowMapper = OcrMapperLambda(2)
                    val mapper = MappingLambda(rowMapper, 1, ocrQueries)
                    // The OCR row is fetched with a MappingLambda around OcrMapperLambda and
                    // wrapped in NoteOcrInfo only when a row exists.
                    val ocrRow = NoteOcrInfoQuery(ocrQueries, noteUuid, mapper, 0.toByte()).fetchOneOrNull() as NoteOcrInfoRow?
                    val ocrInfo = if (ocrRow != null) NoteOcrInfo(ocrRow) else null
                    NoteDetails(note, editInfo, ocrInfo)
                }
                details
            }
            // Positions the scale-mode button and returns true. The button must not be null, or
            // the !! throws NullPointerException.
            28 -> {
                val fragment = second as NoteEditorFragment
                val button = first as ContentScaleModeButton?
                val view = input as View
                fragment.positionScaleModeButton(button!!)
                true
            }
            else -> {
                // Every opcode without its own branch, including 14 and any value above 28, ends
                // here. The uri is removed from the repository's pending loads whether or not an
                // error was passed.
                val repository = second as ImageRepository
                val uri = first as Uri
                val error = input as Throwable?
                repository.pendingLoads.remove(uri)
                Unit
            }
        }
    }

    /**
     * Fills the same three fields as the first constructor, but takes its arguments in the order
     * second, opcode, first, with an untyped first value. Positional callers must match the order
     * of the constructor they call.
     */
    constructor(second: Any?, opcode: Int, first: Any?) {
        this.opcode = opcode
        capturedSecond = second
        capturedFirst = first
    }
}
