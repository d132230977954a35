/*
 * Holds typed references to the note editor screen's views, so callers reach them without lookups.
 * Every field is final and is set once by the constructor from views its caller has already found.
 * getRoot hands back the root ConstraintLayout.
 */
package com.quaranix.postit.feature.noteeditor.databinding;

import android.view.View;
import android.widget.ImageButton;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.quaranix.postit.common.ui.iconswitch.IconSwitch;
import com.quaranix.postit.feature.noteeditor.BrushSizeSlider;
import com.quaranix.postit.feature.noteeditor.NoteColorPickerView;
import com.quaranix.postit.feature.noteeditor.NoteEditorView;
import com.quaranix.postit.feature.noteeditor.TextToolsView;
import com.quaranix.postit.feature.noteeditor.ToolsView;
import com.quaranix.postit.feature.noteeditor.resize.ContentScaleModeButton;
import com.quaranix.postit.feature.noteeditor.resize.NoteGridView;
import com.quaranix.postit.feature.noteeditor.resize.NoteResizeView;

/**
 * Binding of fragment_note_editor (the note editor screen); app.noteeditor.NoteEditorBindingInflater builds it.
 * Views a layout variant may lack are nullable.
 */
public final class FragmentNoteEditorBinding implements ViewBinding {
  /**
   * This field is private, so the root is reached only through getRoot. It is not the same field
   * as content, which is a separate ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ContentScaleModeButton actionChangeContentScaleMode;

  @Nullable
  public final ImageButton actionColor;

  @Nullable
  public final ImageButton actionMenu;

  @NonNull
  public final MaterialButton actionQuickAdd;

  /**
   * actionRedo and actionUndo share the ImageButton type. They also sit next to each other among
   * the constructor parameters, so passing them in the wrong order compiles and silently swaps the
   * two buttons.
   */
  @NonNull
  public final ImageButton actionRedo;

  @Nullable
  public final ImageButton actionRotate;

  @Nullable
  public final AppCompatImageButton actionText;

  @NonNull
  public final ImageButton actionUndo;

  @NonNull
  public final View background;

  @Nullable
  public final ConstraintLayout bottomBar;

  @NonNull
  public final BrushSizeSlider brushSizeSlider;

  @NonNull
  public final NoteColorPickerView colorPicker;

  @NonNull
  public final ConstraintLayout content;

  @NonNull
  public final View divider;

  /**
   * drawTitle, noteAdded and resizeTitle are all TextViews. A constructor call that mixes up their
   * order compiles and binds the wrong labels.
   */
  @NonNull
  public final TextView drawTitle;

  @Nullable
  public final IconSwitch editorResizeToggle;

  @Nullable
  public final Space guideCenterVertically;

  /**
   * keyboardGuideline and textToolsBarGuideline are both Guidelines, so the same swap risk applies
   * to their constructor arguments.
   */
  @NonNull
  public final Guideline keyboardGuideline;

  @NonNull
  public final TextView noteAdded;

  @NonNull
  public final NoteEditorView noteEditor;

  @NonNull
  public final NoteResizeView noteResizeView;

  @NonNull
  public final NoteGridView resizeGridView;

  @NonNull
  public final TextView resizeTitle;

  @NonNull
  public final RecyclerView sizeSelector;

  @NonNull
  public final TextToolsView textToolsBar;

  @NonNull
  public final Guideline textToolsBarGuideline;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final ToolsView tools;

  public FragmentNoteEditorBinding(@NonNull ConstraintLayout rootView,
      @NonNull ContentScaleModeButton actionChangeContentScaleMode,
      @Nullable ImageButton actionColor,
      @Nullable ImageButton actionMenu,
      @NonNull MaterialButton actionQuickAdd,
      @NonNull ImageButton actionRedo,
      @Nullable ImageButton actionRotate,
      @Nullable AppCompatImageButton actionText,
      @NonNull ImageButton actionUndo,
      @NonNull View background,
      @Nullable ConstraintLayout bottomBar,
      @NonNull BrushSizeSlider brushSizeSlider,
      @NonNull NoteColorPickerView colorPicker,
      @NonNull ConstraintLayout content,
      @NonNull View divider,
      @NonNull TextView drawTitle,
      @Nullable IconSwitch editorResizeToggle,
      @Nullable Space guideCenterVertically,
      @NonNull Guideline keyboardGuideline,
      @NonNull TextView noteAdded,
      @NonNull NoteEditorView noteEditor,
      @NonNull NoteResizeView noteResizeView,
      @NonNull NoteGridView resizeGridView,
      @NonNull TextView resizeTitle,
      @NonNull RecyclerView sizeSelector,
      @NonNull TextToolsView textToolsBar,
      @NonNull Guideline textToolsBarGuideline,
      @NonNull MaterialToolbar toolbar,
      @NonNull ToolsView tools) {
    this.rootView = rootView;
    this.actionChangeContentScaleMode = actionChangeContentScaleMode;
    this.actionColor = actionColor;
    this.actionMenu = actionMenu;
    this.actionQuickAdd = actionQuickAdd;
    this.actionRedo = actionRedo;
    this.actionRotate = actionRotate;
    this.actionText = actionText;
    this.actionUndo = actionUndo;
    this.background = background;
    this.bottomBar = bottomBar;
    this.brushSizeSlider = brushSizeSlider;
    this.colorPicker = colorPicker;
    this.content = content;
    this.divider = divider;
    this.drawTitle = drawTitle;
    this.editorResizeToggle = editorResizeToggle;
    this.guideCenterVertically = guideCenterVertically;
    this.keyboardGuideline = keyboardGuideline;
    this.noteAdded = noteAdded;
    this.noteEditor = noteEditor;
    this.noteResizeView = noteResizeView;
    this.resizeGridView = resizeGridView;
    this.resizeTitle = resizeTitle;
    this.sizeSelector = sizeSelector;
    this.textToolsBar = textToolsBar;
    this.textToolsBarGuideline = textToolsBarGuideline;
    this.toolbar = toolbar;
    this.tools = tools;
  }

  /**
   * getRoot narrows ViewBinding's View return type to ConstraintLayout, so callers get the layout
   * type without a cast. It returns the same instance on every call.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }
}
