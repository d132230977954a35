package fragments

import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import kotlin.properties.PropertyDelegateProvider
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * A fragment's flag kept in its saved instance state under the property's name: false until set, and what it was
 * when the fragment is created again.
 */
fun lifecycleInstanceState() = PropertyDelegateProvider<Fragment, ReadWriteProperty<Fragment, Boolean>> { fragment, property ->
    object : ReadWriteProperty<Fragment, Boolean> {
        val key = "lifecycleInstanceState:${property.name}"
        var value: Boolean? = null

        init {
            fragment.savedStateRegistry.registerSavedStateProvider(key) { bundleOf(key to getValue(fragment, property)) }
        }

        override fun getValue(thisRef: Fragment, property: KProperty<*>): Boolean =
            value ?: (thisRef.savedStateRegistry.consumeRestoredStateForKey(key)?.getBoolean(key) ?: false).also { value = it }

        override fun setValue(thisRef: Fragment, property: KProperty<*>, value: Boolean) {
            this.value = value
        }
    }
}
