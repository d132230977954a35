/*
 * Exposes a property for reflective reads: the getter, the caller and get all share one lazily
 * created object cast to NoteTextEditor, and invoke forwards to get.
 */
package reflect

import app.util2.Caller
import app.util2.KPropertyAccessor

open class ReflectProperty : PropertyImpl, KPropertyAccessor {

    /**
     * PUBLICATION mode lets concurrent first reads each run the factory, but all of them then see
     * the first stored result.
     */
    val value = lazy(LazyThreadSafetyMode.PUBLICATION, PropertyGetterFactory(this, 0))

    constructor(canvasRenderer: CanvasRenderer, name: String, signature: String, receiver: Any?) : super(
        canvasRenderer, name, signature, receiver
    )

    constructor(canvasRenderer: CanvasRenderer, descriptor: PropertyDescriptor) : super(canvasRenderer, descriptor)

    final override fun getCaller(): Caller {
        return value.value as NoteTextEditor
    }

    final override fun getGetter(): PropertyGetter {
        return value.value as NoteTextEditor
    }

    final override fun get(obj: Any?): Any? {
        return (value.value as NoteTextEditor).call(obj)
    }

    final override fun invoke(obj: Any?): Any? {
        return get(obj)
    }

    init {
        lazy(LazyThreadSafetyMode.PUBLICATION, PropertyGetterFactory(this, 1))
    }
}
