package app.inject

import kotlin.reflect.KProperty

/** A dependency handed over lazily: Dagger builds it on the first get(). */
typealias Provided<T> = dagger.Lazy<T>

operator fun <T> Provided<T>.getValue(thisRef: Any?, property: KProperty<*>): T = get()
