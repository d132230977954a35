/*
 * Wraps a fragment transaction as a click callback. The caller's block fills the transaction, and
 * it is then committed on the fragment's parent fragment manager, but only while the fragment is
 * in a state that allows it.
 */
package app.ui2

import android.view.View
import androidx.fragment.app.FragmentTransaction
import com.quaranix.postit.common.ui.BaseFragment

class FragmentTransactionAction(
    view: View,
    private val fragment: BaseFragment,
    private val addToBackStack: Boolean,
    private val useParentFragmentManager: Boolean,
    private val transactionBlock: (FragmentTransaction) -> Unit,
) : (View) -> Unit {

    override fun invoke(view: View) {
        // Runs only when the fragment is started, and only if its state is not yet saved, unless
        // addToBackStack is set. In that case the commits below allow state loss, so a saved state
        // is tolerated.
        if ((!fragment.isStateSaved || addToBackStack) && fragment.isStarted()) {
            // Both branches use the parent fragment manager. The flag only decides between a
            // synchronous commitNow and a queued commit.
            if (useParentFragmentManager) {
                val parentFragmentManager = fragment.parentFragmentManager
                val beginTransaction = parentFragmentManager.beginTransaction()
                transactionBlock.invoke(beginTransaction)
                // addToBackStack selects the state-loss-allowing commit, which matches the relaxed
                // guard above.
                if (addToBackStack) {
                    beginTransaction.commitNowAllowingStateLoss()
                } else {
                    beginTransaction.commitNow()
                }
            } else {
                val parentFragmentManager2 = fragment.parentFragmentManager
                val beginTransaction2 = parentFragmentManager2.beginTransaction()
                transactionBlock.invoke(beginTransaction2)
                if (addToBackStack) {
                    beginTransaction2.commitAllowingStateLoss()
                } else {
                    beginTransaction2.commit()
                }
            }
        }
    }
}
