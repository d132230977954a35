// Kinds 1 and up of SettingsSyncAction: other screens' callbacks (main settings, capture saving,
// archive entries) compiled under that class; they move back as their screens land.
package app.capture2


import android.content.Context
import android.hardware.SensorManager
import archive.Arch
import com.quaranix.postit.R
import com.quaranix.postit.feature.settings.main.MainSettingsFragment
import com.quaranix.postit.persistence.settings.Settings
import coroutines.CoroutineScope
import coroutines.launch
import app.persistence.Database
import archive.ArchiveEntryData
import archive.ArchiveWriter
import grouping.GroupInfo
import grouping.SuggestedGroupImpl
import helpers.generateName
import app.geo.FolderId
import app.geo.NoteId
import app.geo.ResourceId
import app.geo.TagId
import app.content.ParcelableUuid2
import preferences.PreferenceItem
import room.AppDatabase
import app.board2.SaveCaptureAction
import app.note.SyncState
import tagging.Tags
import tasks.LaunchTask
import java.util.Optional
import java.util.UUID
import kotlin.jvm.internal.Ref


/**
 * Chooses its work by kind and casts the three owners to that kind's types, so a caller must pass
 * the owners in the order its branch reads them; a wrong type throws ClassCastException. Kinds 3
 * and 4 return Unit, and every other branch returns the value it builds.
 */
internal fun settingsSyncActionRest(owner0: Any, owner1: Any, owner2: Any, kind: Int): Any {
        return when (kind) {
            1 -> {
                val preference = owner0 as PreferenceItem
                val fragment = owner1 as MainSettingsFragment
                val settings = owner2 as Settings
                // The sync label reads "on" only when a user is signed in and cloud sync is
                // enabled; a signed-in user with cloudSyncEnabled false, or no user at all, gets
                // "off".
                val textRes =
                    if (fragment.viewModel.accountState.user.value != null && settings.cloudSyncEnabled) {
                        R.string.settings_syncOptions_on
                    } else {
                        R.string.settings_syncOptions_off
                    }
                // The text is resolved through the preference's own context, so it follows that
                // context's locale and resources.
                preference.context.getText(textRes)
            }

            2 -> {
                val action = owner0 as SaveCaptureAction
                val groupName = owner1 as String
                val tags = owner2 as Tags

                // The group starts with an empty set and takes its name, time and board from the
                // save action.
                val group = SuggestedGroupImpl(
                    GroupInfo(groupName, action.creationTime, action.boardUuid),
                    setOf()
                )

                // Only the captions of each enhanced note are passed on, keyed as in
                // enhancedNoteInfos.
                val detectionResult = action.noteDetectionResult
                val augmentedNoteCaptions =
                    action.enhancedNoteInfos.mapValues {
                        it.value.captions
                    }
                // A cached name takes precedence; only when it is null is a name generated from
                // the group against the existing board names in tags.
                val boardName = action.cachedName ?: group.generateName(tags.boardNames)

                // A fresh random id is made on each call, so two calls for the same action yield
                // groups with different ids.
                group.createSuggestedGroup(
                    detectionResult,
                    augmentedNoteCaptions,
                    ParcelableUuid2(UUID.randomUUID()),
                    boardName,
                )
            }

            3 -> {
                val database: Database = owner0 as Database
                val action: SaveCaptureAction = owner1 as SaveCaptureAction
                val boardName: String = owner2 as String

                (database as AppDatabase).boardDao.insertBoard(
                    action.boardUuid,
                    ParcelableUuid2(UUID.randomUUID()),
                    boardName,
                    action.creationTime,
                    null,
                    false,
                    null,
                    null,
                    SyncState.NONE,
                    null,
                    null,
                    null,
                    null,
                    null,
                    action.provider,
                )
                // Unit keeps this branch's result non-null for the function's Any return type.
                Unit
            }

            4 -> {
                val scope: CoroutineScope = owner0 as CoroutineScope
                val context: Context = owner1 as Context
                val optional = owner2 as Optional<*>
                // The task is only launched in the given scope; this branch returns without
                // waiting for it to finish.
                launch(scope, null, null, LaunchTask(context, optional, null, 15), 3)
                Unit
            }

            5 -> {
                val zipFile = owner0 as ArchiveWriter
                val folderId = owner1 as FolderId
                val entryObjectReference = owner2 as Ref.ObjectRef<ArchiveEntryData>
                // addEntry yields a pair: its second part is handed back through the ref for the
                // caller to fill, and its first part is this branch's result.
                zipFile.entries.addEntry(Arch.folderPath(folderId)).also {
                    entryObjectReference.element = it.second
                }.first
            }

            6 -> {
                val zipFile = owner0 as ArchiveWriter
                val noteId = owner1 as NoteId
                val entryObjectReference = owner2 as Ref.ObjectRef<ArchiveEntryData>
                // Same as the folder branch, but under the note's archive path.
                zipFile.entries.addEntry(Arch.notePath(noteId)).also {
                    entryObjectReference.element = it.second
                }.first
            }

            7 -> {
                val zipFile = owner0 as ArchiveWriter
                val resourceId = owner1 as ResourceId
                val entryObjectReference = owner2 as Ref.ObjectRef<ArchiveEntryData>
                // Same pattern under the resource's archive path.
                zipFile.entries.addEntry(Arch.resourcePath(resourceId)).also {
                    entryObjectReference.element = it.second
                }.first
            }

            else -> {
                // Tag entries are written here, and so is any kind outside 1 to 7, including 0 or
                // a negative kind, as long as the owners cast.
                val zipFile = owner0 as ArchiveWriter
                val tagId = owner1 as TagId
                val entryObjectReference = owner2 as Ref.ObjectRef<ArchiveEntryData>
                zipFile.entries.addEntry(Arch.tagPath(tagId)).also {
                    entryObjectReference.element = it.second
                }.first
            }
        }
}
