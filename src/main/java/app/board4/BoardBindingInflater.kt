/*
 * Builds a FragmentBoardBinding by hand from the fragment_board layout. It inflates the layout
 * unattached, adds it to the parent if asked, then looks up each required child by ID. A missing
 * child throws a NullPointerException naming that resource. The empty-state ViewStub is checked
 * but not kept. The root must be a CoordinatorLayout, because it is cast before being passed with
 * the other views to the binding constructor.
 */
package app.board4

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.ImageView
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.viewbinding.ViewBindings
import com.quaranix.postit.R
import com.quaranix.postit.common.ui.canvasview.CanvasView
import com.quaranix.postit.common.ui.plusbutton.PlusButton
import com.quaranix.postit.feature.board.databinding.FragmentBoardBinding

fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentBoardBinding {
    // Inflating with attachToRoot false returns the layout's own root rather than the parent, so
    // that root can be searched and cast as the binding root; attaching is done separately below.
    val view = inflater.inflate(R.layout.fragment_board, parent, false)
    if (attachToParent) {
      // When attachToParent is true, parent must not be null, or the !! throws before any lookup.
      parent!!.addView(view)
    }
    // Only a presence check: the result is discarded. A layout without board_empty_state still
    // fails here, even though the binding doesn't hold that view.
    ViewBindings.findChildViewById<ViewStub>(view, R.id.board_empty_state) ?: throw NullPointerException("Missing required view with ID: ".plus(view.resources.getResourceName(R.id.board_empty_state)))
    
    val canvasView = ViewBindings.findChildViewById<CanvasView>(view, R.id.canvas_view) ?: throw NullPointerException("Missing required view with ID: ".plus(view.resources.getResourceName(R.id.canvas_view)))
    
    val cloudSyncStatus = ViewBindings.findChildViewById<TextView>(view, R.id.cloud_sync_status) ?: throw NullPointerException("Missing required view with ID: ".plus(view.resources.getResourceName(R.id.cloud_sync_status)))
    
    val newGroupPopup = ViewBindings.findChildViewById<ViewStub>(view, R.id.new_group_popup) ?: throw NullPointerException("Missing required view with ID: ".plus(view.resources.getResourceName(R.id.new_group_popup)))
    
    val newGroupPopupOverlay = ViewBindings.findChildViewById<View>(view, R.id.new_group_popup_overlay) ?: throw NullPointerException("Missing required view with ID: ".plus(view.resources.getResourceName(R.id.new_group_popup_overlay)))
    
    val plusButton = ViewBindings.findChildViewById<PlusButton>(view, R.id.plus_button) ?: throw NullPointerException("Missing required view with ID: ".plus(view.resources.getResourceName(R.id.plus_button)))
    
    val basicPlusButton = ViewBindings.findChildViewById<View>(view, R.id.basic_plus_button) ?: throw NullPointerException("Missing required view with ID: ".plus(view.resources.getResourceName(R.id.basic_plus_button)))
    
    val topBar = ViewBindings.findChildViewById<View>(view, R.id.top_bar) ?: throw NullPointerException("Missing required view with ID: ".plus(view.resources.getResourceName(R.id.top_bar)))
    
    val touchStealer = ViewBindings.findChildViewById<View>(view, R.id.touch_stealer) ?: throw NullPointerException("Missing required view with ID: ".plus(view.resources.getResourceName(R.id.touch_stealer)))
    
    val transitionCaptureImage = ViewBindings.findChildViewById<ImageView>(view, R.id.transition_capture_image) ?: throw NullPointerException("Missing required view with ID: ".plus(view.resources.getResourceName(R.id.transition_capture_image)))
    
    // Arguments must follow the constructor's parameter order. Several are plain View, so swapping
    // two of those would still compile.
    return FragmentBoardBinding(view as CoordinatorLayout,basicPlusButton,canvasView,cloudSyncStatus,newGroupPopup,newGroupPopupOverlay,plusButton,topBar,touchStealer,transitionCaptureImage)
  }
