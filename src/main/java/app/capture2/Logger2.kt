/*
 * Creates fragments and reads their results for a set of screens, picked by an integer kind. An
 * integer kind from 1 to 9 wires a fixed fragment class, and any other integer wires the demo
 * dialog. The instance then casts its input to that screen's argument type, forwards both calls to
 * the delegate it built, and casts what comes back to the screen's fragment or result type. A
 * Logger2 built from a Class does the real work: it instantiates that class through the shared
 * fragment factory, attaches the input as arguments and reads a Parcelable result from the bundle.
 */
package app.capture2

import android.graphics.Rect
import android.os.Bundle
import android.os.Parcelable
import androidx.fragment.app.Fragment
import app.board4.BoardActionResult
import app.board4.BoardArguments
import app.content.NoteColor
import app.export3.SearchFilter
import app.fragment.FragmentContracts
import app.fragment.FragmentFactory
import app.identity.TypefaceArguments
import app.navigation.BitmapFlowBuilder
import app.ui2.ActionResult
import app.ui2.DialogEvent
import app.ui2.ProgressDialogInput
import app.ui2.SelectionState
import com.quaranix.postit.common.ui.AlertDialogFragment
import com.quaranix.postit.common.ui.ProgressDialogFragment
import com.quaranix.postit.feature.board.BoardActionsBottomSheetDialogFragment
import com.quaranix.postit.feature.board.BoardFragment
import com.quaranix.postit.feature.capture.DemoDialogFragment
import com.quaranix.postit.feature.export.EditOcrTextDialogFragment
import com.quaranix.postit.feature.settings.main.DefaultNoteColorPreferenceFragment
import com.quaranix.postit.feature.settings.main.DefaultNoteTypefacePreferenceFragment
import com.quaranix.postit.feature.settings.main.MainSettingsFragment
import com.quaranix.postit.feature.settings.userprofile.AvatarActionsBottomSheetDialogFragment

class Logger2 : FragmentFactory {
    /**
     * Kind 10 marks an instance built from a Class, while 0 to 9 select a screen in both
     * createFragment and parseResult.
     */
    private val kind: Int
    /**
     * Holds either the wrapped contract for a screen kind or, for kind 10, the fragment Class to
     * instantiate. It is cast on every use, so it must match kind.
     */
    private var delegate: Any?

    constructor(kind: Int) {
        this.kind = kind
        this.delegate = null

        // Kinds 5, 6, 8 and 9 take their delegate from BitmapFlowBuilder.fragmentContract, and the
        // others wrap a Class-based Logger2. Kind 0 falls into else and so gets the demo dialog,
        // which matches its branches in createFragment and parseResult.
        when (kind) {
            1 -> {
                this.delegate =
                    Logger2(AlertDialogFragment::class.java)
            }

            2 -> {
                this.delegate =
                    Logger2(ProgressDialogFragment::class.java)
            }

            3 -> {
                this.delegate =
                    Logger2(
                        DefaultNoteColorPreferenceFragment::class.java
                    )
            }

            4 -> {
                this.delegate =
                    Logger2(
                        DefaultNoteTypefacePreferenceFragment::class.java
                    )
            }

            5 -> {
                this.delegate =
                    BitmapFlowBuilder.fragmentContract(
                        MainSettingsFragment::class.java
                    )
            }

            6 -> {
                this.delegate =
                    BitmapFlowBuilder.fragmentContract(AvatarActionsBottomSheetDialogFragment::class.java)
            }

            7 -> {
                this.delegate =
                    Logger2(EditOcrTextDialogFragment::class.java)
            }

            8 -> {
                this.delegate =
                    BitmapFlowBuilder.fragmentContract(BoardActionsBottomSheetDialogFragment::class.java)
            }

            9 -> {
                this.delegate =
                    BitmapFlowBuilder.fragmentContract(BoardFragment::class.java)
            }

            else -> {
                this.delegate = Logger2(DemoDialogFragment::class.java)
            }
        }
    }

    constructor(kind: Class<*>) {
        this.kind = 10
        this.delegate = kind
    }

    override fun createFragment(input: Any?): Fragment {
        when (kind) {
            0 -> {
                // The input must be a Rect for the demo dialog; any other type throws
                // ClassCastException before anything is created.
                val args = input as Rect
                return (delegate as Logger2).createFragment(args) as DemoDialogFragment
            }

            1 -> {
                return (delegate as Logger2)
                    .createFragment(input as SelectionState) as AlertDialogFragment
            }

            2 -> {
                return (delegate as Logger2)
                    .createFragment(input as ProgressDialogInput) as ProgressDialogFragment
            }

            3 -> {
                return (delegate as Logger2)
                    .createFragment(input as NoteColor) as DefaultNoteColorPreferenceFragment
            }

            4 -> {
                return (delegate as Logger2)
                    .createFragment(input as TypefaceArguments) as DefaultNoteTypefacePreferenceFragment
            }

            5 -> {
                // Screens with no argument accept only a null input, since the cast is to Void?.
                return (delegate as Logger2).createFragment(input as Void?) as Fragment
            }

            6 -> {
                return (delegate as Logger2).createFragment(input as Void?) as AvatarActionsBottomSheetDialogFragment
            }

            7 -> {
                return (delegate as Logger2)
                    .createFragment(input as SearchFilter) as EditOcrTextDialogFragment
            }

            8 -> {
                return (delegate as Logger2).createFragment(input as Void?) as BoardActionsBottomSheetDialogFragment
            }

            9 -> {
                return (delegate as Logger2)
                    .createFragment(input as BoardArguments) as BoardFragment
            }

            else -> {
                // The input may be null, but a non-null value must be Parcelable.
                val obj = input as Parcelable?
                val delegate = delegate as Class<*>
                // The loader is asserted non-null, so a class with no loader throws here.
                val classLoader = delegate.classLoader!!
                // The fragment is built by name, using the class's own loader, through the shared
                // factory rather than by calling a constructor.
                val instance = FragmentContracts.fragmentFactory.instantiate(classLoader, delegate.name)
                val fragment = delegate.cast(instance)!! as Fragment
                BitmapFlowBuilder.putArguments(fragment, obj)
                val args = fragment.arguments
                if (args != null) {
                    // Setting the bundle's class loader to the fragment class's loader lets
                    // Parcelable arguments of app classes be unmarshalled later. A fragment left
                    // without arguments is returned as it is.
                    args.classLoader = delegate.classLoader
                }
                return fragment
            }
        }
    }

    override fun parseResult(bundle: Bundle): Any? {
        when (kind) {
            0 -> {
                // Every result branch casts the delegate's value to the screen's result type, so a
                // mismatched result throws ClassCastException while null passes through.
                return (delegate as Logger2).parseResult(bundle) as DemoStateBase?
            }

            1 -> {
                return (delegate as Logger2).parseResult(bundle) as ActionResult?
            }

            2 -> {
                return (delegate as Logger2)
                    .parseResult(bundle) as DialogEvent?
            }

            3 -> {
                return (delegate as Logger2)
                        .parseResult(bundle)
                        as ActionResult?
            }

            4 -> {
                return (delegate as Logger2).parseResult(bundle) as ActionResult?
            }

            5 -> {
                (delegate as Logger2).parseResult(bundle)
                // This screen yields no result value: the delegate still parses the bundle, but
                // null is returned.
                return null
            }

            6 -> {
                return (delegate as Logger2).parseResult(bundle) as app.settings.profile.SyncState?
            }

            7 -> {
                return (delegate as Logger2).parseResult(bundle) as app.export3.ExportItem?
            }

            8 -> {
                return (delegate as Logger2).parseResult(bundle) as BoardActionResult?
            }

            9 -> {
                (delegate as Logger2).parseResult(bundle)
                return null
            }

            else -> {
                // The result is read from one fixed key, and a bundle without that key gives null.
                return bundle.getParcelable<Parcelable?>("com.melsanor.apputils.android.fragment.contract:result")
            }
        }
    }
}
