/*
 * Holds a screen's views under a CoordinatorLayout root, a toolbar and a RecyclerView, for use
 * through ViewBinding.
 */
package app.ui.toolbar

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.google.android.material.appbar.MaterialToolbar

/** The linked services screen's views (fragment_linked_services). */
class FragmentGalbeVelBinding(
    val rootView: CoordinatorLayout,
    val recyclerView: RecyclerView,
    val toolbar: MaterialToolbar,
) : ViewBinding {
    /**
     * The override narrows the return type to CoordinatorLayout.
     */
    override fun getRoot(): CoordinatorLayout = rootView
}
