package savedstate

import androidx.lifecycle.SavedStateHandle
import kotlin.reflect.KProperty

/** A view model's property kept in its saved state under the property's name. */
operator fun <T> SavedStateHandle.getValue(thisRef: Any?, property: KProperty<*>): T = get<T>(property.name) as T

operator fun <T> SavedStateHandle.setValue(thisRef: Any?, property: KProperty<*>, value: T) {
    set(property.name, value)
}
