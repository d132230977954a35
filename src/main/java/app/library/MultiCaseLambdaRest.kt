// The cases of MultiCaseLambda but 10 (a merged note leaving its group's view, in MultiCaseLambda.kt): bodies of
// callers that are out or of another version.
package app.library

import android.hardware.camera2.CameraManager
import androidx.compose.runtime.MutableState
import app.board4.NoteGroupView
import app.board4.NoteView
import app.camera.CameraAvailabilityCallback
import app.screens.ActionDispatcher
import app.content.ErrorReporter
import app.coroutines.GestureRecognizer
import app.navigation.NavTarget
import app.navigation2.BoardTarget
import notedetails.NoteDetailsAdapter
import notedetails.NoteDetailsNote
import app.scope.ScopeDispatcher
import app.settings.preference.FragmentListItem
import app.settings.preference.ThemeLabels
import app.sync.DispatchWrapper
import app.threading.ThreadChecks
import com.quaranix.postit.feature.library.LibraryFragment
import com.quaranix.postit.feature.miro.api.MiroApiImpl
import com.quaranix.postit.feature.settings.developer.FeatureFlagsDeveloperSettingsFragment
import com.quaranix.postit.feature.settings.developer.SurveyResultsDeveloperSettingsFragment
import com.quaranix.postit.persistence.settings.Settings
import kotlinx.coroutines.launch
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.SerialKind
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonNames
import kotlinx.serialization.json.internal.JsonException

/**
 * Runs one of several small bodies chosen by caseIndex, which is fixed at construction. firstArg
 * and secondArg are cast to the types that case needs, so a mismatched pair throws
 * ClassCastException when invoked. Cases 2, 6 and 8 return a computed value, and every other case
 * returns Unit.
 */
class MultiCaseLambdaRest(
    @JvmField val firstArg: Any?,
    @JvmField val caseIndex: Int,
    @JvmField val secondArg: Any?,
) : () -> Any? {
    override operator fun invoke(): Any? {
        val unit = Unit
        when (caseIndex) {
            0 -> {
                val board = firstArg as LibraryBoard
                val adapter = secondArg as LibraryBoardAdapter
                // The helper runs only for the board last recorded in the adapter, and both fields
                // are cleared afterwards, so a recorded helper runs at most once.
                if (board.uuid == adapter.lastBoardId) {
                    adapter.angleHelper?.invoke()
                    adapter.angleHelper = null
                    adapter.lastBoardId = null
                }
                return unit
            }
            1 -> {
                val fragment = firstArg as LibraryFragment
                val navTarget = secondArg as NavTarget
                // The postponed enter transition starts whatever the target is, and the
                // BoardTarget cast then throws for any other NavTarget.
                fragment.startPostponedEnterTransition()
                val boardTarget = navTarget as BoardTarget
                if (boardTarget.isDuplicated) {
                    val presenter = fragment.presenter
                    val uuid = boardTarget.target.board.toUuid()
                    (presenter as LibraryPresenter).handleDuplicatedBoard(uuid)
                }
                return unit
            }
            // The call's own result is passed back as this case's result.
            2 -> return MiroApiImpl.callWithService(
                firstArg as (Any?) -> Any?,
                secondArg as MiroApiImpl.ApiService,
            )
            3 -> {
                val scope = firstArg as ScopeDispatcher
                val fragment = secondArg as FeatureFlagsDeveloperSettingsFragment
                // The task is launched but not awaited, so invoke returns before it runs.
                scope.launch { LaunchedTaskRunner(7, fragment).run() }
                return unit
            }
            4 -> {
                val fragment = firstArg as SurveyResultsDeveloperSettingsFragment
                val switchState = secondArg as MutableState<Boolean>
                fragment.createdScope.launch { LaunchedTaskRunner(8, fragment).run() }
                // The switch is turned off right after the launch, without waiting for the task to
                // finish.
                switchState.value = false
                return unit
            }
            5 -> {
                val cameraManager = firstArg as CameraManager
                val callback = secondArg as CameraAvailabilityCallback
                // Unregisters the callback so that availability changes stop reaching it.
                cameraManager.unregisterAvailabilityCallback(callback)
                return unit
            }
            6 -> {
                val item = firstArg as FragmentListItem
                val settings = secondArg as Settings
                val label = ThemeLabels.getThemeLabel(settings.theme)
                // Returns the label text of the stored theme as a CharSequence read from the
                // item's context.
                return item.context.getText(label)
            }
            7 -> {
                val note = firstArg as NoteDetailsNote
                val adapter = secondArg as NoteDetailsAdapter
                // Follows the same run-once pattern as case 0, keyed by the focused note's uuid.
                if (note.uuid == adapter.focusedUuid) {
                    adapter.currentHolder?.invoke()
                    adapter.focusedUuid = null
                    adapter.currentHolder = null
                }
                return unit
            }
            8 -> {
                val descriptor = firstArg as SerialDescriptor
                val json = secondArg as Json
                val names = LinkedHashMap<String, Int>()
                lq.f_2.e(descriptor, json)
                // Map every alternative JSON name to the index of its element, rejecting duplicates
                for (i in 0 until descriptor.elementsCount) {
                    // singleOrNull gives null when an element has no JsonNames annotation or more
                    // than one, so such elements add no names. Example: if element 0 has names a
                    // and b and element 2 has name b, the loop throws at b and names both
                    // elements.
                    val jsonNames = descriptor.getElementAnnotations(i).filterIsInstance<JsonNames>().singleOrNull()
                    val alternatives = jsonNames?.names
                    if (alternatives != null) {
                        for (name in alternatives) {
                            val entity = if (descriptor.kind == SerialKind.ENUM) "enum value" else "property"
                            // A name repeated within one element's own list also throws, because
                            // its first occurrence is already in the map.
                            if (names.containsKey(name)) {
                                throw JsonException(
                                    "The suggested name '$name' for $entity ${descriptor.getElementName(i)} " +
                                        "is already one of the names for $entity " +
                                        "${descriptor.getElementName(names.getValue(name))} in $descriptor"
                                )
                            }
                            names[name] = i
                        }
                    }
                }
                // When there are no alternative names, the shared empty map is returned instead of
                // the one built here.
                return if (names.isEmpty()) emptyMap<String, Int>() else names
            }
            9 -> {
                val api = firstArg as ia.b_2
                val listener = secondArg as DispatchWrapper
                w9.z_2.h("Listener must not be null", listener)
                // The type tag is always the simple name of DispatchWrapper itself, not the name
                // of the listener's runtime class.
                val listenerType = DispatchWrapper::class.java.simpleName
                w9.z_2.e(listenerType, "Listener type must not be empty")
                api.b(v9.f_2(listenerType, listener), 2418).i(f.n_2.p, ud.d_2.p)
                return unit
            }
            else -> {
                val recognizer = firstArg as GestureRecognizer
                val dispatcher = secondArg as ActionDispatcher
                ThreadChecks.checkThread()
                // The dispatcher is removed first, and the handle for the owner is released only
                // when that removal leaves no observers.
                recognizer.observers.remove(dispatcher)
                ThreadChecks.checkThread()
                if (recognizer.observers.isEmpty()) {
                    val listener = recognizer.gestureListener
                    if (listener != null) {
                        try {
                            val handle = listener.findHandle(recognizer.owner)
                            handle?.release()
                        } catch (e: Throwable) {
                            // Any Throwable from finding or releasing the handle is reported
                            // instead of thrown, so invoke still returns Unit.
                            ErrorReporter.report(e)
                        }
                    }
                }
                return unit
            }
        }
    }

}
