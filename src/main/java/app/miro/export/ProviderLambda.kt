/*
 * Packs many small callbacks into one no-argument function: switchId picks the branch, and data
 * holds the object that branch casts to its expected type, so data of the wrong type throws
 * ClassCastException. Some branches forward to another supplier or producer and return its value.
 * Others run a side effect and return Unit, such as marking state slots for update, running a
 * layout placement pass, flushing pending changes to observers or removing a file's registration.
 * Any switchId not listed treats data as a preferences file producer.
 */
package app.miro.export

import androidx.activity.ValueSupplier
import androidx.lifecycle.i1_2
import app.accounts.AccountsFlow
import app.animation.AnimatorEndListener
import app.collection.ObjectVector
import app.grid.NoteDrawingStore
import app.layout.MutableStateDelegateFragment
import app.node.DrawRequest
import app.node.NodeWrapper
import app.node.ObservedNode
import app.node.UiNode
import app.observer.ChangeObserver
import app.owner.StoreOwnerSupplier
import app.preferences.PreferencesFileProducer
import app.producer.ValueProducer
import app.library.SwitchProvider
import app.stage.PageStage
import app.state.SourceState
import app.state.StateSnapshot
import app.store.FileStoreRegistry
import app.subscription.SubscriptionSlot
import com.quaranix.postit.feature.widget.note.favorites.NoteWidgetFavoritesPickerFragment
import java.io.File

class ProviderLambda(
    val switchId: Int,
    val data: Any
) : Function0<Any?> {
    override fun invoke(): Any? {
        return when (switchId) {
            0 -> (data as ValueSupplier).invoke() as i1_2
            1 -> (data as ValueSupplier).invoke() as i1_2
            2 -> (data as MiroLambda).invoke() as i1_2
            3 -> (data as SwitchProvider).invoke() as i1_2
            4 -> (data as SwitchProvider).invoke() as i1_2
            5 -> (data as SwitchProvider).invoke() as i1_2
            // Returns the fragment itself without invoking anything.
            6 -> data as NoteWidgetFavoritesPickerFragment
            7 -> (data as ProviderLambda).invoke() as i1_2
            8 -> {
                val state = (data as MutableStateDelegateFragment).currentState()
                // Every slot is flagged before the root is invalidated, and a detached root is not
                // invalidated.
                state.slots.entries.forEach { it.value.needsUpdate = true }
                val root = state.root
                if (!root.detached) {
                    root.invalidate(false)
                }
                Unit
            }
            // An array of nulls with one entry per AccountsFlow, so 3 flows give an array of 3
            // nulls.
            9 -> arrayOfNulls<SubscriptionSlot>((data as Array<AccountsFlow>).size)
            10 -> (data as SwitchProvider).invoke() as i1_2
            11 -> {
                (data as DrawRequest).requested = false
                Unit
            }
            12 -> {
                val node = data as UiNode
                node.nextChildOrder = 0
                val children = node.children()
                val visibleItemsCount = children.size
                // The size check guards the do-while, whose body would otherwise run once on an
                // empty child list; only the first size entries of content are read.
                if (visibleItemsCount > 0) {
                    val items: Array<Any?> = children.content
                    var itemIndex = 0
                    do {
                        val item = items[itemIndex] as UiNode
                        item.previousOrder = item.order
                        // Set to Int.MAX_VALUE before placement, so any child that placeChildren
                        // does not place keeps that value.
                        item.order = Int.MAX_VALUE
                        item.alignmentState.usedInPass = false
                        if (item.usageState == 2) {
                            item.usageState = 3
                        }
                    } while (++itemIndex < visibleItemsCount)
                }
                node.outerCoordinator.measureResult().placeChildren()
                val placedChildren = node.children()
                val visibleChildrenCount = placedChildren.size
                if (visibleChildrenCount > 0) {
                    val childItems: Array<Any?> = placedChildren.content
                    var childIndex = 0
                    do {
                        val child = childItems[childIndex] as UiNode
                        // A child at order 2 last pass and placed again at 2 changes nothing; one
                        // not placed stays at Int.MAX_VALUE, differs from 2, invalidates the
                        // node's z-order and layer and is marked unplaced.
                        if (child.previousOrder != child.order) {
                            node.invalidateZOrder()
                            node.invalidateLayer()
                            if (child.order == Int.MAX_VALUE) {
                                child.markUnplaced()
                            }
                        }
                        val childState = child.alignmentState
                        // Carries this pass's usedInPass into usedPreviously, after placement has
                        // run.
                        childState.usedPreviously = childState.usedInPass
                    } while (++childIndex < visibleChildrenCount)
                }
                Unit
            }
            // The layer call is skipped when wrapped is null.
            13 -> {
                (data as NodeWrapper).wrapped?.invalidateLayer()
                Unit
            }
            14 -> {
                val node = data as ObservedNode
                node.observer.onObserved(node)
                Unit
            }
            15 -> (data as SwitchProvider).invoke() as i1_2
            16 -> (data as PageStage).invoke() as i1_2
            17 -> {
                val observers = (data as NoteDrawingStore).observers as ObjectVector
                val count = observers.size
                if (count > 0) {
                    val values = observers.content
                    var valueIndex = 0
                    do {
                        val value = values[valueIndex] as ChangeObserver
                        val changed = value.changed
                        if (!changed.isEmpty()) {
                            // Each pending change goes to its observer once, then the collection
                            // is emptied so the next call does not deliver it again.
                            for (item in changed) {
                                value.onChanged(item)
                            }
                            changed.clear()
                        }
                    } while (++valueIndex < count)
                }
                Unit
            }
            18 -> {
                val lock = FileStoreRegistry.lock
                val file = data as File
                // The path is removed from activeFiles while holding FileStoreRegistry.lock.
                synchronized(lock) {
                    FileStoreRegistry.activeFiles.remove(file.absolutePath)
                }
                Unit
            }
            19 -> {
                (data as AnimatorEndListener).dispose()
                Unit
            }
            20 -> (data as ValueProducer).produce()
            21 -> (data as PageStage).invoke() as i1_2
            22 -> (data as PageStage).invoke() as i1_2
            23 -> (data as PageStage).invoke() as i1_2
            24 -> StateSnapshot((data as SourceState).value)
            25 -> (data as StoreOwnerSupplier).invoke() as i1_2
            26 -> (data as PageStage).invoke() as i1_2
            27 -> (data as StoreOwnerSupplier).invoke() as i1_2
            28 -> (data as StoreOwnerSupplier).invoke() as i1_2
            else -> {
                val file = (data as PreferencesFileProducer).invoke() as File
                // The extension is the text after the last dot, so notes.preferences_pb passes,
                // while notes.pb yields pb and throws.
                if (file.extension != "preferences_pb") {
                    throw IllegalStateException(
                        "File extension for file: $file does not match required extension" +
                            " for Preferences file: preferences_pb"
                    )
                }

                file.absoluteFile
            }
        }
    }
}
