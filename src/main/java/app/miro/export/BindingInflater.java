/*
 * Inflates the team-selection export layout and binds its child views into a DetailScreenBinding,
 * exposed as a three-argument function reference taking an inflater, a parent and an attach flag.
 * invoke inflates without attaching, adds the root to the parent only when the flag is true, then
 * looks up each required child in a fixed order. The four children of the board summary view are
 * looked up inside that view and wrapped in a BoardSummaryBinding before the remaining top-level
 * children are checked. The first lookup that returns null ends the chain with a
 * NullPointerException naming that view's resource.
 */
package app.miro.export;

import app.ui.summary.BoardSummaryBinding;

import kotlin.jvm.functions.Function3;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.quaranix.postit.R;

import app.ui.list.DetailScreenBinding;

import androidx.viewbinding.ViewBindings;

import kotlin.jvm.internal.FunctionReferenceImpl;

/**
 * Function reference of arity 3 whose invoke matches the (LayoutInflater, ViewGroup, boolean)
 * shape, so callers can pass INSTANCE wherever a three-argument binding factory is expected.
 */
public final class BindingInflater extends FunctionReferenceImpl implements Function3 {
    /**
     * Shared stateless instance; the arity, owner, name and signature arguments are reflection
     * metadata handed to FunctionReferenceImpl and do not affect what invoke does.
     */
    public static final BindingInflater INSTANCE = new BindingInflater(3, DetailScreenBinding.class, "inflate",
            "inflate(Landroid/view/LayoutInflater;Landroid/view/ViewGroup;Z)Lcom/quaranix/postit/feature/miro/databinding/FragmentMiroExportSelectTeamBinding;",
            0);

    public BindingInflater(int arity, Class owner, String name, String signature, int flags) {
        super(arity, owner, name, signature, flags);
    }

    /**
     * Arguments arrive untyped and are cast here; the attach flag is unboxed from Boolean, so a
     * null flag throws before anything is inflated.
     */
    @Override
    public final Object invoke(Object inflaterArg, Object parentArg, Object attachArg) {
        LayoutInflater layoutInflater = (LayoutInflater) inflaterArg;
        ViewGroup viewGroup = (ViewGroup) parentArg;
        boolean attachToParent = (Boolean) attachArg;
        // Inflating with attachToRoot false returns the layout root itself rather than the parent,
        // which is why the result can later be cast to LinearLayout and passed as the binding root
        // even when it is added to the parent.
        View inflate = layoutInflater.inflate(R.layout.fragment_miro_export_select_team, viewGroup, false);
        // Adding the view by hand gives the same tree as attaching during inflation while keeping
        // the returned view the layout root.
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        // missingId always holds the id about to be looked up, and each step reassigns it before
        // its lookup, so when a lookup returns null the final throw names exactly that view; for
        // example, if action_open_miro is found but action_share_miro_link is not, control leaves
        // the block with missingId set to action_share_miro_link.
        int missingId = R.id.action_open_miro;
        Button openButton = (Button) ViewBindings.findChildViewById(inflate, R.id.action_open_miro);
        // Any null among the top-level lookups skips the rest of this block and reaches the throw
        // at the end of the method with the current missingId.
        missing: {
            if (openButton != null) {
                missingId = R.id.action_share_miro_link;
                Button shareButton = (Button) ViewBindings.findChildViewById(inflate, R.id.action_share_miro_link);
                if (shareButton != null) {
                    missingId = R.id.app_bar;
                    AppBarLayout appBarLayout = (AppBarLayout) ViewBindings.findChildViewById(inflate, R.id.app_bar);
                    if (appBarLayout != null) {
                        missingId = R.id.board_summary;
                        // The board summary is a nested layout, so its own children are looked up
                        // inside summaryView rather than inside the root.
                        View summaryView = ViewBindings.findChildViewById(inflate, R.id.board_summary);
                        if (summaryView != null) {
                            // A separate tracker for the summary's children, so a missing child is
                            // reported through summaryView's resources and the top-level missingId
                            // still names board_summary.
                            int missingSummaryId = R.id.name;
                            TextView nameView = (TextView) ViewBindings.findChildViewById(summaryView, R.id.name);
                            if (nameView != null) {
                                missingSummaryId = R.id.notes_with_text;
                                TextView notesWithTextView = (TextView) ViewBindings.findChildViewById(summaryView,
                                        R.id.notes_with_text);
                                if (notesWithTextView != null) {
                                    missingSummaryId = R.id.notes_without_text;
                                    TextView notesWithoutTextView = (TextView) ViewBindings.findChildViewById(summaryView,
                                            R.id.notes_without_text);
                                    if (notesWithoutTextView != null) {
                                        missingSummaryId = R.id.thumbnail;
                                        ImageView thumbnailView = (ImageView) ViewBindings.findChildViewById(summaryView,
                                                R.id.thumbnail);
                                        if (thumbnailView != null) {
                                            // Built only once all four summary children are
                                            // present.
                                            BoardSummaryBinding boardSummaryBinding = new BoardSummaryBinding(
                                                    (ConstraintLayout) summaryView, nameView, notesWithTextView,
                                                    notesWithoutTextView, thumbnailView);
                                            // Top-level lookups resume only after the summary
                                            // binding exists, because the final binding needs it
                                            // as a constructor argument.
                                            missingId = R.id.done_label;
                                            TextView doneLabel = (TextView) ViewBindings.findChildViewById(inflate, R.id.done_label);
                                            if (doneLabel != null) {
                                                missingId = R.id.export_progress;
                                                ProgressBar exportProgress = (ProgressBar) ViewBindings.findChildViewById(inflate,
                                                        R.id.export_progress);
                                                if (exportProgress != null) {
                                                    missingId = R.id.team_progress;
                                                    ProgressBar teamProgress = (ProgressBar) ViewBindings.findChildViewById(inflate,
                                                            R.id.team_progress);
                                                    if (teamProgress != null) {
                                                        missingId = R.id.teams;
                                                        RecyclerView teamsView = (RecyclerView) ViewBindings.findChildViewById(inflate,
                                                                R.id.teams);
                                                        if (teamsView != null) {
                                                            missingId = R.id.title;
                                                            TextView titleView = (TextView) ViewBindings.findChildViewById(inflate,
                                                                    R.id.title);
                                                            if (titleView != null) {
                                                                missingId = R.id.title_done;
                                                                TextView titleDoneView = (TextView) ViewBindings.findChildViewById(inflate,
                                                                        R.id.title_done);
                                                                if (titleDoneView != null) {
                                                                    missingId = R.id.toolbar;
                                                                    MaterialToolbar materialToolbar = (MaterialToolbar) ViewBindings.findChildViewById(inflate,
                                                                            R.id.toolbar);
                                                                    if (materialToolbar != null) {
                                                                        // Every required view was found, so this is the only
                                                                        // normal return; the root is cast to LinearLayout,
                                                                        // and the cast throws if the layout root has a
                                                                        // different type.
                                                                        return new DetailScreenBinding((LinearLayout) inflate, openButton,
                                                                                shareButton, appBarLayout, boardSummaryBinding, doneLabel,
                                                                                exportProgress, teamProgress, teamsView, titleView,
                                                                                titleDoneView, materialToolbar);
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                            // Reached when all summary children exist but a later
                                            // top-level view is missing; leaving the labelled
                                            // block skips the summary error and reports missingId
                                            // instead.
                                            break missing;
                                        }
                                    }
                                }
                            }
                            // Reached only when one of the four summary children is missing, with
                            // missingSummaryId naming the first one not found.
                            throw new NullPointerException("Missing required view with ID: "
                                    .concat(summaryView.getResources().getResourceName(missingSummaryId)));
                        }
                    }
                }
            }
        }
        // Reached when a top-level lookup returned null, or after the break above; getResourceName
        // turns the numeric id into its resource name for the message.
        throw new NullPointerException("Missing required view with ID: ".concat(inflate.getResources().getResourceName(missingId)));
    }
}
