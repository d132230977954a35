/*
 * A read-only delegate that hands a fragment its view binding: createView inflates the binding and
 * keeps it, reads are checked against the fragment's view, and a null view lifecycle owner drops
 * it.
 */
package app.ui2

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding
import androidx.lifecycle.LifecycleOwner
import appsupport.MathUtils
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

class ViewBindingProperty<T : ViewBinding>(
	private val creator: (LayoutInflater, ViewGroup?, Boolean) -> T,
) : ReadOnlyProperty<Fragment, T> {
	var binding: T? = null
	override fun getValue(thisRef: Fragment, property: KProperty<*>)
		: T {
		// Reading with no fragment view throws IllegalStateException; a view present without a
		// binding throws AssertionError.
		if (thisRef.view == null) {
			throw IllegalStateException("View is not attached").also {
				with(MathUtils) { it.trimStackTrace(ViewBindingProperty::class.java) }
			}
		}
		return binding
			?: throw AssertionError("The binding and fragment view is not in sync").also {
				with(MathUtils) { it.trimStackTrace(ViewBindingProperty::class.java) }
			}
	}
	fun createView(layoutInflater: LayoutInflater, container: ViewGroup?): View {
		// A second createView before the binding is dropped fails this check. Inflation passes
		// attachToParent false, so the caller adds the returned root.
		check(binding == null)
		val binding = creator(layoutInflater, container, false)
		this.binding = binding
		return binding.root
	}
	// A null owner means the fragment view is gone, so its binding goes with it.
	fun onViewLifecycleOwnerChanged(owner: LifecycleOwner?) {
		if (owner == null) {
			binding = null
		}
	}
}
