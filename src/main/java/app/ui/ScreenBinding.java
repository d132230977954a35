/*
 * View binding for a screen rooted in a LinearLayout. It holds an app bar and toolbar, two
 * buttons, two progress bars, a list, three text views and an included board-summary binding. The
 * views are handed in ready-made and stored as given, and getRoot returns the LinearLayout.
 */
package app.ui;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;

import app.binding.BoardSummaryBinding;

import androidx.viewbinding.ViewBinding;

public final class ScreenBinding implements ViewBinding {
    public final AppBarLayout appBar;
    public final BoardSummaryBinding emptyState;
    public final ProgressBar loadingBar;
    public final RecyclerView list;
    public final TextView messageText;
    public final Button primaryButton;
    public final Button secondaryButton;
    public final ProgressBar progressBar;
    public final LinearLayout root;
    public final TextView statusText;
    public final MaterialToolbar toolbar;
    public final TextView titleText;

    /**
     * Argument order differs from field order: textView goes to titleText, textView2 to
     * messageText and textView3 to statusText, while progressBar fills progressBar and
     * progressBar2 fills loadingBar, so callers must pass views in exactly this sequence.
     */
    public ScreenBinding(LinearLayout linearLayout, Button button, Button button2, AppBarLayout appBarLayout, BoardSummaryBinding boardSummaryBinding, TextView textView, ProgressBar progressBar, ProgressBar progressBar2, RecyclerView recyclerView, TextView textView2, TextView textView3, MaterialToolbar materialToolbar) {
        this.root = linearLayout;
        this.primaryButton = button;
        this.secondaryButton = button2;
        this.appBar = appBarLayout;
        this.emptyState = boardSummaryBinding;
        this.titleText = textView;
        this.progressBar = progressBar;
        this.loadingBar = progressBar2;
        this.list = recyclerView;
        this.messageText = textView2;
        this.statusText = textView3;
        this.toolbar = materialToolbar;
    }

    @Override
    public final View getRoot() {
        return this.root;
    }
}
