/*
 * Inflates the linked-services fragment layout and wraps it in a FragmentGalbeVelBinding. invoke
 * inflates the layout detached, adds the root to the parent only when asked, and then hands the
 * root to bind. bind looks up each required child by ID and fails fast with a NullPointerException
 * naming the first missing resource. The binding receives the root as a CoordinatorLayout, along
 * with the recycler view and the toolbar.
 */
package galbevel

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.MaterialToolbar
import app.ui.toolbar.FragmentGalbeVelBinding
import com.quaranix.postit.R

object BindingInflater : (LayoutInflater, ViewGroup?, Boolean) -> FragmentGalbeVelBinding {
  override fun invoke(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentGalbeVelBinding {
    // Inflating with attach set to false and adding the view by hand makes the inflated view
    // itself the root, rather than the parent.
    val root = inflater.inflate(R.layout.fragment_linked_services, parent, false)
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true, or this throws a
      // NullPointerException.
      parent!!.addView(root)
    }
    return bind(root)
  }

  fun bind(rootView: View): FragmentGalbeVelBinding {
    val appBarLayout: AppBarLayout? = ViewBindings.findChildViewById(rootView, R.id.app_bar_layout)
    if (appBarLayout == null) {
      val missingId = rootView.resources.getResourceName(R.id.app_bar_layout)
      throw NullPointerException("Missing required view with ID: ".plus(missingId))
    }
    val recyclerView: RecyclerView? = ViewBindings.findChildViewById(rootView, R.id.recycler_view)
    if (recyclerView == null) {
      val missingId = rootView.resources.getResourceName(R.id.recycler_view)
      throw NullPointerException("Missing required view with ID: ".plus(missingId))
    }
    // title and app_bar_layout must be present, but neither is passed into the binding.
    val title: TextView? = ViewBindings.findChildViewById(rootView, R.id.title)
    if (title == null) {
      val missingId = rootView.resources.getResourceName(R.id.title)
      throw NullPointerException("Missing required view with ID: ".plus(missingId))
    }
    val materialToolbar: MaterialToolbar? = ViewBindings.findChildViewById(rootView, R.id.toolbar)
    if (materialToolbar == null) {
      val missingId = rootView.resources.getResourceName(R.id.toolbar)
      throw NullPointerException("Missing required view with ID: ".plus(missingId))
    }
    // The cast throws a ClassCastException if the layout's root view is not a CoordinatorLayout.
    return FragmentGalbeVelBinding(rootView as CoordinatorLayout, recyclerView, materialToolbar)
  }

}
