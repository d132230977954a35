/*
 * Holds the export screen's views as public final fields: a coordinator root, an app bar, a
 * toolbar and title, a scroll view and ten ExportItemView rows, one per export option. This
 * binding has no inflate or bind method, so whoever constructs it must look up each view and pass
 * it in. The constructor stores each view exactly as given.
 */
package com.quaranix.postit.feature.export.databinding;

import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.quaranix.postit.feature.export.ExportItemView;

/**
 * Binding of fragment_export_board (the export screen's options); app.export3.ExportBoardBindingInflater
 * builds it.
 */
public final class FragmentExportBoardBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;
  @NonNull
  public final AppBarLayout appBar;
  @NonNull
  public final ExportItemView itemImage;
  @NonNull
  public final ExportItemView itemLucid;
  @NonNull
  public final ExportItemView itemMiro;
  @NonNull
  public final ExportItemView itemPdf;
  @NonNull
  public final ExportItemView itemPostit;
  @NonNull
  public final ExportItemView itemPptx;
  @NonNull
  public final ExportItemView itemTrello;
  @NonNull
  public final ExportItemView itemTxt;
  @NonNull
  public final ExportItemView itemXlsx;
  @NonNull
  public final ExportItemView itemZip;
  @NonNull
  public final NestedScrollView scrollView;
  @NonNull
  public final TextView title;
  @NonNull
  public final MaterialToolbar toolbar;

  /**
   * The constructor is public, unlike the private constructors of the other bindings, because this
   * binding is assembled outside the class. Arguments map one to one onto the fields, in
   * declaration order.
   */
  public FragmentExportBoardBinding(@NonNull CoordinatorLayout rootView, @NonNull AppBarLayout appBar,
      @NonNull ExportItemView itemImage, @NonNull ExportItemView itemLucid, @NonNull ExportItemView itemMiro, @NonNull ExportItemView itemPdf, @NonNull ExportItemView itemPostit, @NonNull ExportItemView itemPptx, @NonNull ExportItemView itemTrello, @NonNull ExportItemView itemTxt, @NonNull ExportItemView itemXlsx, @NonNull ExportItemView itemZip,
      @NonNull NestedScrollView scrollView, @NonNull TextView title, @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.appBar = appBar;
    this.itemImage = itemImage;
    this.itemLucid = itemLucid;
    this.itemMiro = itemMiro;
    this.itemPdf = itemPdf;
    this.itemPostit = itemPostit;
    this.itemPptx = itemPptx;
    this.itemTrello = itemTrello;
    this.itemTxt = itemTxt;
    this.itemXlsx = itemXlsx;
    this.itemZip = itemZip;
    this.scrollView = scrollView;
    this.title = title;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }
}
