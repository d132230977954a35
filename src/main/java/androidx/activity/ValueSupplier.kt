package androidx.activity

import app.settings.preference.FragmentListItem
import com.quaranix.postit.common.ui.WatchableTextView

class ValueSupplier(
    @JvmField val o: Int,
    @JvmField val p: Any?,
) : () -> Any? {
    /**
     * Chooses the branch by o. Each branch casts p to its own type, so a p that does not match its
     * o throws ClassCastException. Kinds other than 3 wait in ValueSupplierRest.
     */
    override fun invoke(): Any? = when (o) {
        else -> {
            val innerBinding = (p as FragmentListItem).view
            (innerBinding.views.secondaryView as WatchableTextView).text
        }
    }
}
