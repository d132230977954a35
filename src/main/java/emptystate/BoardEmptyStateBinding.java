/*
 * Holds typed references to the three required child views of the board empty-state layout. bind
 * looks each one up by id under the given root, in order, and builds the binding only when all
 * three are found. The root itself must be a LinearLayout, or the cast in bind fails.
 */
package emptystate;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.quaranix.postit.R;

/**
 * Binding of board_empty_state, the board screen's empty state (inflated from its stub).
 */
public final class BoardEmptyStateBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final View arrowUp;

  @NonNull
  public final TextView emptyStateText;

  @NonNull
  public final TextView emptyStateTitle;

  private BoardEmptyStateBinding(@NonNull LinearLayout rootView, @NonNull View arrowUp,
      @NonNull TextView emptyStateText, @NonNull TextView emptyStateTitle) {
    this.rootView = rootView;
    this.arrowUp = arrowUp;
    this.emptyStateText = emptyStateText;
    this.emptyStateTitle = emptyStateTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BoardEmptyStateBinding bind(@NonNull View rootView) {
    // id is reassigned before each lookup, so after a miss it still holds the id that failed. For
    // example, a missing title makes the exception name the empty_state_title resource.
    int id = R.id.arrow_up;
    View arrowUp = ViewBindings.findChildViewById(rootView, id);
    if (arrowUp != null) {
      id = R.id.empty_state_text;
      TextView emptyStateText = ViewBindings.findChildViewById(rootView, id);
      if (emptyStateText != null) {
        id = R.id.empty_state_title;
        TextView emptyStateTitle = ViewBindings.findChildViewById(rootView, id);
        if (emptyStateTitle != null) {
          return new BoardEmptyStateBinding((LinearLayout) rootView, arrowUp, emptyStateText, emptyStateTitle);
        }
      }
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
