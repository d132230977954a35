// Kinds 0-2 and 4 and up of ValueSupplier (their callers are still out of the build); kind 3 (the About version
// row's summary) is in ValueSupplier.
package androidx.activity

import android.content.Intent
import android.hardware.camera2.CameraDevice
import android.net.Uri
import android.os.Handler
import androidx.fragment.app.Fragment
import app.integration.auth.AuthActivity
import app.integration.auth.ComponentMapper
import app.capture.detail.CaptureDetailsModel
import app.capture.detail.CaptureDetailsPresenter
import app.capture.detail.CaptureDetailsState
import app.capture.detail.NoteActionCoroutine
import app.capture4.CapturePreviewPresenter
import capturepreview.CaptureState
import com.quaranix.postit.common.ui.AlertDialogFragment
import com.quaranix.postit.common.ui.WatchableTextView
import com.quaranix.postit.feature.capture.camera.CaptureCameraView
import com.quaranix.postit.feature.lucid.export.LucidExportFragment
import com.quaranix.postit.feature.lucid.export.LucidOcrPromptFragment
import com.quaranix.postit.feature.lucid.export.LucidReviewNotesFragment
import com.quaranix.postit.feature.lucid.export.LucidSelectFolderFragment
import com.quaranix.postit.feature.miro.export.MiroExportFragment
import com.quaranix.postit.feature.miro.export.MiroOcrPromptFragment
import com.quaranix.postit.feature.miro.export.MiroReviewNotesFragment
import com.quaranix.postit.persistence.settings.SettingsLambdaDispatcher
import com.quaranix.postit.persistence.settings.SharedPreferencesMigration
import app.content.NoteColor
import app.debugmenu.DeveloperSettingsViewModel
import dialog.AlertDialogComponent
import export.LucidExportComponent
import export.MiroExportComponent
import app.identity.NoteColorDrawable
import java.io.File
import java.io.IOException
import java.net.URI
import java.util.Collections
import kotlin.jvm.internal.Ref
import app.library.LibraryViewModel
import app.library.SelectedBoardsState
import app.notes2.SelectNoteOcrInfoForDebug
import okhttp3.OkHttpClient
import app.settings.preference.FragmentListItem
import app.settings.preference.NoOpHolder
import app.settings.preference.SingleChoicePreference
import app.trello.export.TrelloExportViewModel

/**
 * The kind fixed at construction picks one branch of invoke, and subject is that branch's only
 * input. No other state is kept, so each call runs the branch again on the same subject.
 */
class ValueSupplierRest(
    @JvmField val kind: Int,
    @JvmField val subject: Any?,
) : () -> Any? {
    /**
     * Chooses the branch by kind. Each branch casts subject to its own type, so a subject that does not match its
     * kind throws ClassCastException.
     */
    override fun invoke(): Any? = when (kind) {
        0 -> {
            val activity = subject as ComponentActivity
            // Kind 0 is called only for its side effect on the activity and always returns null.
            activity.reportFullyDrawn()
            null
        }
        1 -> {
            val viewModel = subject as LibraryViewModel
            // The state is built fresh from selectedBoards on every call, after passing through
            // nm.p_2.N0.
            SelectedBoardsState(nm.p_2.N0(viewModel.selectedBoards))
        }
        2 -> {
            val preference = subject as SingleChoicePreference<Any?>
            // A selection equal to NoOpHolder gives null without calling labelProvider. Otherwise
            // the label of selectedValue must be a CharSequence or null, or the cast throws
            // ClassCastException.
            if (preference.selected == NoOpHolder) null else preference.labelProvider.invoke(preference.selectedValue) as CharSequence?
        }
        4 -> {
            val viewModel = subject as TrelloExportViewModel
            // The result is the ui state current at the moment of the call, read once.
            viewModel.uiState.current
        }
        5 -> {
            val migration = subject as SharedPreferencesMigration
            val context = migration.context
            // The subject only supplies its context here; the preferences file is always the one
            // named "post-it".
            context.getSharedPreferences("post-it", 0)
        }
        6 -> {
            val provider = subject as lm.a_2<*>
            // A provider whose get returns anything but an OkHttpClient makes the cast throw.
            provider.get() as OkHttpClient
        }
        7 -> {
            val viewModel = subject as DeveloperSettingsViewModel
            // A null from leakCanaryContract.get throws NullPointerException through the !!
            // operator.
            viewModel.leakCanaryContract.get()!!
        }
        8 -> {
            val fragment = subject as AlertDialogFragment
            (j5.r_2.s(fragment) as AlertDialogComponent).viewModelFactory
        }
        9 -> {
            (subject as Class<*>).newInstance() as Fragment
        }
        10 -> {
            val model = subject as CaptureDetailsModel
            // A new NoteActionCoroutine is built on every call and passed with the model's
            // applicationScope. Whatever up.a0_2.g returns becomes the result.
            up.a0_2.g(3, NoteActionCoroutine(model, null, 0), null, model.applicationScope)
        }
        11 -> {
            val presenter = subject as CaptureDetailsPresenter
            // A new CaptureDetailsState is built from three presenter fields each time, so later
            // presenter changes do not reach a value already returned.
            CaptureDetailsState(presenter.captureId, presenter.selectedNotes, presenter.selection)
        }
        12 -> {
            val fragment = subject as LucidExportFragment
            (j5.r_2.s(fragment) as LucidExportComponent).viewModelFactory
        }
        13 -> {
            val fragment = subject as LucidOcrPromptFragment
            // requireParentFragment throws IllegalStateException when the fragment is not nested
            // in another fragment. The same holds for kinds 14, 15, 21 and 22.
            fragment.requireParentFragment()
        }
        14 -> {
            val fragment = subject as LucidReviewNotesFragment
            fragment.requireParentFragment()
        }
        15 -> {
            val fragment = subject as LucidSelectFolderFragment
            fragment.requireParentFragment()
        }
        16 -> {
            val activity = subject as AuthActivity
            // Without the exampleRedirectUri extra, kind 16 returns an empty list and makes no
            // package manager queries.
            val parcelableExtra = activity.intent.getParcelableExtra<Uri>("exampleRedirectUri")
            if (parcelableExtra == null) emptyList<Any?>() else {
                val intent = Intent("android.intent.action.VIEW", parcelableExtra).addCategory("android.intent.category.BROWSABLE")
                // The VIEW intent with the BROWSABLE category is built once. The same intent is
                // used for all four queries: activities, receivers, providers and services.
                val queryIntentActivities = activity.packageManager.queryIntentActivities(intent, 65536)
                // Each query result goes through nm.p_2.d0 and rp.m_2.S with its own
                // SettingsLambdaDispatcher kind, 25 to 28 in query order.
                val streamToActivityInfo = rp.m_2.S(
                    nm.p_2.d0(queryIntentActivities),
                    SettingsLambdaDispatcher(25),
                )
                val queryBroadcastReceivers = activity.packageManager.queryBroadcastReceivers(intent, 0)
                // Each later query's stream is folded into the running one through rp.m_2.W, so
                // the order is activities, receivers, providers, services.
                val streamToActivityInfo2 = rp.m_2.W(
                    streamToActivityInfo,
                    rp.m_2.S(
                        nm.p_2.d0(queryBroadcastReceivers),
                        SettingsLambdaDispatcher(26),
                    ),
                )
                val queryIntentContentProviders = activity.packageManager.queryIntentContentProviders(intent, 0)
                val streamToActivityInfo3 = rp.m_2.W(
                    streamToActivityInfo2,
                    rp.m_2.S(
                        nm.p_2.d0(queryIntentContentProviders),
                        SettingsLambdaDispatcher(27),
                    ),
                )
                val queryIntentServices = activity.packageManager.queryIntentServices(intent, 0)
                val joinedStream = rp.m_2.W(
                    streamToActivityInfo3,
                    rp.m_2.S(
                        nm.p_2.d0(queryIntentServices),
                        SettingsLambdaDispatcher(28),
                    ),
                )
                // The combined stream goes to rp.g with true and a ComponentMapper for this
                // activity; rp.m_2.X on that output is the branch's result.
                val filtered = rp.g(
                    joinedStream,
                    true,
                    ComponentMapper(activity, 0),
                )
                rp.m_2.X(filtered)
            }
        }
        17 -> {
            val looper = (subject as CaptureCameraView).cameraThread.looper
            // A Handler built on the camera thread's looper delivers what is posted to it on that
            // thread.
            Handler(looper)
        }
        18 -> {
            val cs = subject as Ref.ObjectRef<*>
            // The log line is written before the null check, so it appears even when no camera
            // device is held.
            yq.c_2.a.c("Closing camera")
            // A null element closes nothing, and the branch still returns Unit.
            val element = cs.element as CameraDevice?
            if (element != null) element.close()
            Unit
        }
        19 -> {
            val presenter = subject as CapturePreviewPresenter
            // Nine presenter fields are copied into a new CaptureState in this fixed order, which
            // must match the constructor's parameters.
            CaptureState(
                presenter.fallbackCaptureUuid,
                presenter.detectionState,
                presenter.pendingCaptureUuid,
                presenter.pendingPlacemarkId,
                presenter.pendingImageName,
                presenter.pendingEdit,
                presenter.locationRequested,
                presenter.lastLocation,
                presenter.captureState,
            )
        }
        20 -> {
            val fragment = subject as MiroExportFragment
            (j5.r_2.s(fragment) as MiroExportComponent).viewModelFactory
        }
        21 -> {
            val fragment = subject as MiroOcrPromptFragment
            fragment.requireParentFragment()
        }
        22 -> {
            val fragment = subject as MiroReviewNotesFragment
            fragment.requireParentFragment()
        }
        23 -> {
            val noteColorDrawable = subject as NoteColorDrawable
            // The checkmark tint is updated before the color is read and passed on.
            noteColorDrawable.updateCheckmarkTint()
            // The color comes from colorProperty with the first entry of colorProperties. A value
            // that is not a NoteColor throws ClassCastException.
            val color = noteColorDrawable.colorProperty.a(
                noteColorDrawable,
                NoteColorDrawable.colorProperties[0],
            ) as NoteColor
            noteColorDrawable.colorListener.onColorChanged(color.colorValue())
            Unit
        }
        24 -> {
            // A null from nm.p_2.l0 makes the branch return null; otherwise x0.c_2 is built from
            // the item's a.
            val item = nm.p_2.l0(subject as r0.q_2<*>) as w.l_2?
            item?.let {
                x0.c_2(it.a)
            }
        }
        25 -> {
            val selectNoteOcrInfoForDebug = subject as SelectNoteOcrInfoForDebug
            // The result is the timestamp's toString, taken at the time of the call.
            selectNoteOcrInfoForDebug.timestamp.toString()
        }
        26 -> {
            // The subject is returned unchanged; the cast only checks that it is a CharSequence.
            val it = subject as CharSequence
            it
        }
        27 -> {
            (subject as Array<*>).iterator()
        }
        28 -> {
            (subject as Iterable<(Any?)>).iterator()
        }
        else -> {
            // Every kind not listed above ends here, including 3, negative kinds and kinds above
            // 28, so their subject must be a pq.e_2.
            val resourceFileSystem = subject as pq.e_2
            val classLoader = resourceFileSystem.p
            val fileSystem = resourceFileSystem.q
            val directoryRoots = ArrayList<Any?>()
            // Each URL returned for the empty resource name can add one directory root. A URL with
            // any other protocol adds nothing.
            for (url in Collections.list(classLoader.getResources(""))) {
                // only directories on the local file system are taken as roots here
                val root = if (url.protocol == "file") {
                    Pair(fileSystem, na.e0_2.m(File(url.toURI())))
                } else {
                    null
                }
                if (root != null) {
                    directoryRoots.add(root)
                }
            }
            val jarRoots = ArrayList<Any?>()
            // Each META-INF/MANIFEST.MF URL found by the class loader is examined for a jar root;
            // a class loader with none adds no jar roots.
            for (url in Collections.list(classLoader.getResources("META-INF/MANIFEST.MF"))) {
                val str = url.toString()
                var root: Pair<*, *>? = null
                // Only URLs starting with "jar:file:" are opened; any other form adds no root.
                if (sp.p_2.b0(str, "jar:file:", false)) {
                    val suffixStart = sp.i_2.p0(str, "!", 0, 6)
                    if (suffixStart != -1) {
                        // the jar's file URI sits between "jar:" and the "!" separator
                        val zipPath = na.e0_2.m(File(URI.create(str.substring(4, suffixStart))))
                        // The handle is closed on every path. On failure, a close error is
                        // suppressed into the thrown one; on success at 506, a close error is
                        // ignored.
                        val fileHandle = fileSystem.r(zipPath)
                        val zipFileSystem = try {
                            // The last possible record start is 22 bytes before the end, so a file
                            // of 1000 bytes starts at 978 and a file under 22 bytes is rejected.
                            var scanOffset = fileHandle.size() - 22
                            if (scanOffset < 0L) {
                                throw IOException("not a zip: size=" + fileHandle.size())
                            }
                            // The backward scan covers at most 65536 offsets. For size 1000,
                            // stopOffset is max(978 - 65536, 0) = 0, so the whole file is scanned.
                            val stopOffset = Math.max(scanOffset - 65536L, 0L)
                            var commentByteCount = 0
                            lateinit var record: pe.d_2
                            // scan backwards for the end of central directory record
                            while (true) {
                                // A new source is opened at each offset and closed in the finally
                                // block, whether or not the value matches.
                                val source = oq.b_2.c(fileHandle.c(scanOffset))
                                try {
                                    // Only the value 101010256 at the current offset counts as a
                                    // record; any other value moves the scan back one byte.
                                    if (source.d() == 101010256) {
                                        // Each two-byte field is masked to 0..65535, so a raw -1
                                        // counts as 65535 rather than a negative number.
                                        val diskNumber = source.f().toInt() and 0xffff
                                        val centralDirectoryDisk = source.f().toInt() and 0xffff
                                        val entryCount = (source.f().toInt() and 0xffff).toLong()
                                        val totalEntryCount = (source.f().toInt() and 0xffff).toLong()
                                        // Differing entry counts or a non-zero disk number make
                                        // the record unusable, and the whole jar fails.
                                        if (entryCount != totalEntryCount || diskNumber != 0 || centralDirectoryDisk != 0) {
                                            throw IOException("unsupported zip: spanned")
                                        }
                                        source.skip(4L)
                                        // The four-byte offset is masked to 0..4294967295, so an
                                        // offset with its top bit set stays positive.
                                        val centralDirectoryOffset = source.d().toLong() and 0xffffffffL
                                        commentByteCount = source.f().toInt() and 0xffff
                                        // The record keeps the comment length, the entry count and
                                        // the central directory offset. It is read later as
                                        // record.a for the entry count and record.b for the
                                        // offset.
                                        record = pe.d_2(commentByteCount, entryCount, centralDirectoryOffset)
                                        source.g(commentByteCount.toLong())
                                        break
                                    }
                                } finally {
                                    source.close()
                                }
                                // The scan moves back one byte per miss and fails once it passes
                                // stopOffset.
                                scanOffset--
                                if (scanOffset < stopOffset) {
                                    throw IOException("not a zip: end of central directory signature not found")
                                }
                            }
                            // a zip64 locator right before the record replaces the record's values
                            val zip64LocatorOffset = scanOffset - 20
                            // The locator is looked for only when the record starts more than 20
                            // bytes into the file; a record at offset 20 or less skips this step.
                            if (zip64LocatorOffset > 0L) {
                                val locatorSource = oq.b_2.c(fileHandle.c(zip64LocatorOffset))
                                var locatorError: Throwable? = null
                                try {
                                    // A different value here leaves the record from the backward
                                    // scan unchanged.
                                    if (locatorSource.d() == 117853008) {
                                        val centralDirectoryDisk = locatorSource.d()
                                        val zip64RecordOffset = locatorSource.e()
                                        // The next value must be 1 and the locator's disk must be
                                        // 0, or the jar is rejected.
                                        if (locatorSource.d() != 1 || centralDirectoryDisk != 0) {
                                            throw IOException("unsupported zip: spanned")
                                        }
                                        val zip64Source = oq.b_2.c(fileHandle.c(zip64RecordOffset))
                                        var zip64Error: Throwable? = null
                                        try {
                                            val signature = zip64Source.d()
                                            // A zip64 record without this value fails, and the
                                            // message shows the expected and actual values through
                                            // pq.b_2.c.
                                            if (signature != 101075792) {
                                                throw IOException(
                                                    "bad zip: expected " + pq.b_2.c(101075792) + " but was " + pq.b_2.c(signature),
                                                )
                                            }
                                            zip64Source.skip(12L)
                                            val diskNumber = zip64Source.d()
                                            val zip64CentralDirectoryDisk = zip64Source.d()
                                            val entryCount = zip64Source.e()
                                            if (entryCount != zip64Source.e() || diskNumber != 0 || zip64CentralDirectoryDisk != 0) {
                                                throw IOException("unsupported zip: spanned")
                                            }
                                            zip64Source.skip(8L)
                                            val centralDirectoryOffset = zip64Source.e()
                                            // The zip64 entry count and offset replace the earlier
                                            // ones, but the comment length from the backward scan
                                            // is kept.
                                            record = pe.d_2(commentByteCount, entryCount, centralDirectoryOffset)
                                        } catch (error: Throwable) {
                                            try {
                                                zip64Source.close()
                                            } catch (closeError: Throwable) {
                                                error.addSuppressed(closeError)
                                            }
                                            zip64Error = error
                                        }
                                        if (zip64Error == null) {
                                            try {
                                                zip64Source.close()
                                            } catch (closeError: Throwable) {
                                                zip64Error = closeError
                                            }
                                        }
                                        if (zip64Error != null) {
                                            throw zip64Error
                                        }
                                    }
                                } catch (error: Throwable) {
                                    try {
                                        locatorSource.close()
                                    } catch (closeError: Throwable) {
                                        error.addSuppressed(closeError)
                                    }
                                    locatorError = error
                                }
                                if (locatorError == null) {
                                    try {
                                        locatorSource.close()
                                    } catch (closeError: Throwable) {
                                        locatorError = closeError
                                    }
                                }
                                if (locatorError != null) {
                                    throw locatorError
                                }
                            }
                            val entries = ArrayList<pq.f_2>()
                            val centralDirectorySource = oq.b_2.c(fileHandle.c(record.b))
                            var centralDirectoryError: Throwable? = null
                            try {
                                // The loop reads exactly record.a entries in order, and a count of
                                // zero reads nothing.
                                val entryCount = record.a
                                var index = 0L
                                while (index < entryCount) {
                                    val entry = pq.b_2.d(centralDirectorySource)
                                    // An entry whose h is not below the central directory offset
                                    // aborts the whole jar with an IOException.
                                    if (entry.h >= record.b) {
                                        throw IOException("bad zip: local file header offset >= central directory offset")
                                    }
                                    // Entries for which na.g0.e(entry.a) is false are still read,
                                    // which advances the source, but are left out of the list.
                                    if (na.g0.e(entry.a)) {
                                        entries.add(entry)
                                    }
                                    index++
                                }
                            } catch (error: Throwable) {
                                try {
                                    centralDirectorySource.close()
                                } catch (closeError: Throwable) {
                                    error.addSuppressed(closeError)
                                }
                                centralDirectoryError = error
                            }
                            if (centralDirectoryError == null) {
                                try {
                                    centralDirectorySource.close()
                                } catch (closeError: Throwable) {
                                    centralDirectoryError = closeError
                                }
                            }
                            if (centralDirectoryError != null) {
                                throw centralDirectoryError
                            }
                            // The zip file system is built from the jar path, the outer file
                            // system and the kept entries after pq.b_2.b.
                            oq.p0_2(zipPath, fileSystem, pq.b_2.b(entries))
                        } catch (error: Throwable) {
                            try {
                                fileHandle.close()
                            } catch (closeError: Throwable) {
                                error.addSuppressed(closeError)
                            }
                            throw error
                        }
                        try {
                            fileHandle.close()
                        } catch (ignored: Throwable) {
                        }
                        // A jar root pairs its zip file system with pq.e_2.s, while a directory
                        // root pairs the outer file system with its own path.
                        root = Pair(zipFileSystem, pq.e_2.s)
                    }
                }
                if (root != null) {
                    jarRoots.add(root)
                }
            }
            // The directory roots come before the jar roots in what nm.p_2.y0 receives.
            nm.p_2.y0(directoryRoots, jarRoots)
        }
    }
}
