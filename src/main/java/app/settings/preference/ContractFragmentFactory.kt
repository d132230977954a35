/*
 * Puts two ways of creating a fragment behind one FragmentFactory. Kind 0 turns a
 * SingleChoicePreference into an ImageTextConfig for a dialog factory. Kind 1 creates a fragment
 * through another factory and hooks it into a contract listener's result handling. The untyped
 * source and callback fields hold different objects for each kind, so kind must match the
 * constructor that set them. Results are always parsed by the delegate.
 */
package app.settings.preference

import android.os.Bundle
import androidx.fragment.app.Fragment
import app.fragment.FragmentFactory
import app.ui.util.BooleanStrings.Companion.setRequestKey
import app.fragment.holder.ContractCreatorHolder
import com.melsanor.apputils.fragment.contract.FragmentContractListenerCreator
import com.melsanor.apputils.fragment.contract.FragmentCreatedObserver
import com.quaranix.postit.R
import app.ui2.ListItem2
import app.ui2.ImageTextConfig
import com.quaranix.postit.common.ui.WatchableTextView

class ContractFragmentFactory<T> : FragmentFactory<Any?, Any?> {
    /**
     * 0 is set by the preference constructor and 1 by the holder constructor; any value other than
     * 0 takes the second branch.
     */
    private val kind: Int
    private val delegate: FragmentFactory<Any?, Any?>
    private val source: Any
    private val callback: Any

    constructor(
        delegate: FragmentFactory<ImageTextConfig, *>,
        preference: SingleChoicePreference<T>,
        configure: ImageTextConfig.() -> Unit,
    ) {
        kind = 0
        @Suppress("UNCHECKED_CAST")
        this.delegate = delegate as FragmentFactory<Any?, Any?>
        this.source = preference
        this.callback = configure
    }

    constructor(
        delegate: FragmentFactory<Any?, Any?>,
        holder: ContractCreatorHolder,
    ) {
        kind = 1
        // In this form source and delegate are the same factory.
        this.source = delegate
        this.callback = holder
        this.delegate = delegate
    }

    override fun createFragment(input: Any?): Fragment {
        when (kind) {
            0 -> {
                // Builds the choice dialog from the preference's values and current selection
                val config = ImageTextConfig()
                @Suppress("UNCHECKED_CAST")
                val preference = source as SingleChoicePreference<T>
                // The dialog's heading is the row's current title text.
                config.startText = (preference.view.views.tertiaryView as WatchableTextView).text
                config.startTextResId = null
                // Each item's key is its position, so values [a, b, c] give keys "0", "1" and "2".
                // A result index maps back to values through this order.
                val labels = preference.values.mapIndexed { i, v -> ListItem2(preference.labelProvider(v), i.toString()) }
                // indexOf returns -1 when the selected value is not among values; takeIf turns
                // that into null, so no item is marked.
                val selectedIndex = preference.values.indexOf(preference.selectedValue).takeIf { it != -1 }
                config.items = labels.toList()
                config.label = selectedIndex?.toString()
                config.setBottomTextRes(R.string.general_cancel_action)
                // The caller's block runs after every field above is set, so it can override any
                // of them.
                @Suppress("UNCHECKED_CAST")
                (callback as ImageTextConfig.() -> Unit)(config)
                return delegate.createFragment(config)
            }
            else -> {
                @Suppress("UNCHECKED_CAST")
                val fragment: Fragment = (source as FragmentFactory<Any?, Any?>).createFragment(input)
                val creator = (callback as ContractCreatorHolder).creator as FragmentContractListenerCreator
                // Creation is refused once the creator has been unregistered.
                if (!creator.registered) {
                    throw IllegalStateException("You cannot call `create` after calling unregister")
                }
                val fragmentManager = creator.fragmentManagerOrCreate()
                // This exception is created but not thrown, so it records the call stack at
                // creation for FragmentCreatedObserver.
                val creationTrace = IllegalStateException()
                // The request key is set only when the creator has a result callback.
                if (creator.resultCallback != null && fragment != null) {
                    fragment.setRequestKey(creator.requestKey)
                }
                if (fragment != null) {
                    // The observer follows the new fragment's lifecycle together with the fragment
                    // manager, the creation trace and the creator.
                    fragment.lifecycle.addObserver(
                        FragmentCreatedObserver(
                            fragment,
                            fragmentManager,
                            creationTrace,
                            creator,
                        )
                    )
                }
                return fragment
            }
        }
    }

    override fun parseResult(bundle: Bundle): Any? {
        return delegate.parseResult(bundle)
    }
}
