/*
 * A settings row where the user picks one of values in a dialog. A click launches the current
 * launcher, and the dialog returns an index into values. onResult stores the chosen value, updates
 * the secondary text through labelProvider, then calls onSelected with the new and previous
 * values. Until a value is set, the stored selection is a NoOpHolder marker, so the shown value is
 * null and reading selectedValue throws. The launcher is unregistered when the lifecycle is
 * destroyed.
 */
package app.settings.preference

import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import app.fragment.DeferredContractLauncher
import app.fragment.FragmentContractLauncher
import app.fragment.FragmentFactory
import app.fragment.contract.registerFragmentContract
import app.fragment.listener.createContractListener
import app.ui2.ActionResult
import app.ui2.DialogResultCode
import app.ui2.ImageTextConfig
import com.quaranix.postit.common.ui.ListItem

class SingleChoicePreference<T>(
    fragment: Fragment,
    item: ListItem,
    private val key: String,
) : AbstractListItemPreference(fragment, item) {

    /**
     * Clicks are reserved for opening the dialog, so outside listeners are refused; the init block
     * uses the parent's implementation instead.
     */
    override fun setClickListener(listener: (View) -> Unit) {
        throw UnsupportedOperationException("You cannot set a click listener for list items")
    }

    var onSelected: ((selected: T?, old: T?) -> Unit)? = null

    init {
        super.setClickListener {
            // launcher is read on each click, so a launcher replaced by registerDialog is the one
            // used.
            launcher.launch(null)
        }

        lifecycle.addObserver(object : LifecycleEventObserver {
            override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    launcher.unregister()
                }
            }
        })
    }

    var launcher: FragmentContractLauncher = createDialogContract { }

    private var selected: Any? = NoOpHolder.instance

    var labelProvider: (value: T) -> CharSequence = { it.toString() }

    val values = ArrayList<T>()

    var selectedValue: T
        get() = when (val current = selected) {
            is NoOpHolder -> error("No item selected")
            else -> {
                @Suppress("UNCHECKED_CAST")
                current as T
            }
        }
        set(value) {
            // null is always accepted, even when values does not contain it.
            require(value == null || values.contains(value)) {
                "Value $value is not in the list of values $values"
            }
            selected = value
            refresh()
        }

    init {
        valueProvider = {
            val current = selected
            @Suppress("UNCHECKED_CAST")
            if (current is NoOpHolder) null else labelProvider(current as T)
        }

        refresh()
    }

    fun createDialogContract(configure: ImageTextConfig.() -> Unit): DeferredContractLauncher {
        // The listener uses this row's key and sends results to onResult.
        val listener = fragment.createContractListener(key, onResult = this::onResult)
        return DeferredContractLauncher(listener) { factory: FragmentFactory<ImageTextConfig, *> ->
            ContractFragmentFactory(factory, this, configure)
        }
    }

    fun registerDialog(instanceStateFragmentFactory: FragmentFactory<*, *>) {
        // Releases the current launcher before registering a replacement under the same key.
        launcher.unregister()

        launcher = registerFragmentContract<ActionResult>(
            fragment,
            key,
            { instanceStateFragmentFactory },
            key,
            fragment::getChildFragmentManager,
            this::onResult,
        )
    }

    private fun onResult(result: ActionResult) {
        if (result.action == DialogResultCode.POSITIVE) {
            // A missing index becomes -1 and is ignored, as is any action other than POSITIVE.
            val index = result.selectedIndex ?: -1
            if (index >= 0) {
                // The index is a position in values, matching the item keys built by
                // ContractFragmentFactory.
                val newSelection = values[index]
                // No selection may exist yet, so the previous value is read from the field and is
                // null while none is set.
                @Suppress("UNCHECKED_CAST")
                val old = selected.let { if (it is NoOpHolder) null else it as T }
                selectedValue = newSelection
                refresh()
                onSelected?.invoke(newSelection, old)
            }
        }
    }
}
