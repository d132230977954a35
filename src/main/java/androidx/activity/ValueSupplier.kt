package androidx.activity

import app.settings.preference.FragmentListItem
import com.quaranix.postit.common.ui.WatchableTextView

class ValueSupplier(
    @JvmField val kind: Int,
    @JvmField val subject: Any?,
) : () -> Any? {
    /**
     * Chooses the branch by kind. Each branch casts subject to its own type, so a subject that does not match its
     * kind throws ClassCastException. Kinds other than 3 wait in ValueSupplierRest.
     */
    override fun invoke(): Any? = when (kind) {
        else -> {
            val innerBinding = (subject as FragmentListItem).view
            (innerBinding.views.secondaryView as WatchableTextView).text
        }
    }
}
