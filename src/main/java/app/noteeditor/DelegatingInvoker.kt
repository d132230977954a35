package app.noteeditor

import androidx.lifecycle.findViewTreeViewModelStoreOwner
import com.quaranix.postit.feature.noteeditor.NoteEditorView

/**
 * Dispatches on kind, so one class serves as many no-argument lambdas; each kind expects target of
 * one specific type and throws ClassCastException otherwise. Kind 1 is here; the others are in
 * DelegatingInvokerRest.
 */
class DelegatingInvoker(@JvmField val kind: Int, @JvmField val target: Any?): () -> Any? {

    override fun invoke(): Any? { return when (kind) {
        else /*1*/ -> checkNotNull((target as NoteEditorView).findViewTreeViewModelStoreOwner())
    } }
}
