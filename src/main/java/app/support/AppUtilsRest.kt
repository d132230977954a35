// Members of the AppUtils bag that wait on other parts' classes still out of the build:
// ItemPickerDialog on app.util5.ListCopy.TitledAction (APP), insertCapture on app.storage.BoardStore.addCapture,
// NoteDetectionResult (CAPTURE) and snapshot.BoardSnapshot/boards.BoardId (no file
// holds them), rememberViewHelper on capture.ImageCopier(View) and VersionInfoItem on
// maths.MathUtils.FieldHints(label) { content } (no file holds them; nothing calls these two).
// Move each back into AppUtils' companion once what it needs compiles.
package app.support

import android.animation.Animator
import android.database.sqlite.SQLiteDatabase
import android.graphics.PointF
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.MotionEvent
import androidx.compose.foundation.background as foundationBackground
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.selection.selectable
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.LocalMinimumInteractiveComponentSize
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.currentCompositeKeyHash
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.LocalSaveableStateRegistry
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.saveable.SaverScope
import androidx.compose.runtime.saveable.autoSaver
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.layout.ScaleFactor
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.work.impl.model.WorkGenerationalId
import androidx.work.impl.model.WorkSpec
import info.AppInfo
import appsupport.Benchmark
import app.storage.BoardStore
import boards.BoardId
import capture.ImageCopier
import com.quaranix.postit.capture.CaptureImage
import com.quaranix.postit.capture.NoteDetectionResult
import constraints.ShiftTable
import dbref.DatabaseRef
import delegation.Delegate
import app.animation2.TrackedPoint
import app.geo.FolderId
import app.geo.ItemId
import app.geo.PointF2
import app.support2.SupportUtils
import app.util5.ListCopy
import org.commonmark.internal.util.Parsing
import maths.MathUtils
import app.analytics.ImageOrientation
import app.persistence.Database
import snapshot.BoardSnapshot
import sqlite.ApiHolder
import app.facebook.utils.SdkHelper
import app.threading.Assertions
import wrapping.DelegatingWrapper
import java.lang.reflect.InvocationTargetException
import java.time.Instant
import app.support.AppUtils.Companion.ItemListSection
import app.support.AppUtils.Companion.rememberSaveable

object AppUtilsRest {

        /**
         * Gives one ImageCopier per hosting view: remember keyed on the view builds a new copier
         * only when that view changes and hands back the same one on every other recomposition.
         */
        @Composable
        @JvmStatic
        fun rememberViewHelper(): ImageCopier {
            val view = LocalView.current
            return remember(view) { ImageCopier(view) }
        }

        /**
         * A row showing the title and the current choice; tapping it opens a dialog that lists the
         * items. Picking one calls onItemPicked and closes the dialog. Without itemLabel, the
         * items and the choice are shown by toString.
         */
        @Composable
        @JvmStatic
        fun <T> ItemPickerDialog(
            items: List<T>, selected: T, title: @Composable () -> Unit,
            itemLabel: ((T) -> String)?, onItemPicked: (T) -> Unit
        ) {
            // Starts closed; the row's click opens it, and dismissal, the cancel button and a pick
            // each set it back to false.
            val isOpen = rememberSaveable { mutableStateOf(false) }

            // The subtitle only displays the choice; the click opens the dialog and picks nothing.
            ListCopy.TitledAction(
                title = title,
                subtitle = {
                    Text(itemLabel?.invoke(selected) ?: selected.toString())
                },
                onClick = {
                    isOpen.value = true
                }
            )

            if (isOpen.value) {
                // Dismissal and cancel close the dialog without calling onItemPicked, so the
                // selection stays as it was.
                AlertDialog(
                    onDismissRequest = {
                        isOpen.value = false
                    },
                    title = title,
                    confirmButton = {
                        TextButton(onClick = { isOpen.value = false }) {
                            // The label comes from the platform's own cancel string.
                            Text(stringResource(android.R.string.cancel))
                        }
                    },
                    text = {
                        ItemListSection(items, itemLabel, selected) { item ->
                            onItemPicked(item)
                            // Closed after the callback returns, so onItemPicked runs while the
                            // dialog still counts as open.
                            isOpen.value = false
                        }
                    }
                )
            }
        }

        /**
         * A row labelled Version whose content is the app's version name.
         */
        @Composable
        @JvmStatic
        fun VersionInfoItem(appInfo: AppInfo) {
            MathUtils.FieldHints("Version") {
                Text(appInfo.versionName)
            }
        }

        /**
         * Adds the capture, with its image, note detection result, note info and sequence number,
         * to the board in one database transaction. Returns the id of the snapshot's board, or
         * null when snapshotProvider gives none.
         */
        @JvmStatic
        fun BoardStore.insertCapture(
            benchmark: Benchmark,
            database: Database,
            boardUuid: ItemId,
            captureUuid: FolderId,
            captureImage: CaptureImage,
            noteInfo: Map<*, *>,
            noteDetectionResult: NoteDetectionResult,
            sequenceNumber: Long,
            snapshotProvider: () -> BoardSnapshot?,
            onTransaction: () -> Unit,
            captureTime: Instant
        ): BoardId? {
            // The snapshot is taken once, before the transaction; the same value is written with
            // the capture and decides the return value, so both agree.
            val snapshot = snapshotProvider()
            benchmark.split("Add note detection result")
            database.transaction {
                // onTransaction runs inside the same transaction block, before addCapture.
                onTransaction()
                addCapture(
                    database, captureUuid, captureTime, captureImage, sequenceNumber,
                    noteDetectionResult, boardUuid, snapshot, noteInfo
                )
            }
            // The splits on each side of the transaction bracket the database work in the
            // benchmark trace.
            benchmark.split("Created database models")
            // Null comes only from a missing snapshot.
            return if (snapshot != null) snapshot.board.id else null
        }
}
