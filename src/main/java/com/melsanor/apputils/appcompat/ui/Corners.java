/*
 * Property delegate that also exposes a View through getView.
 */
package com.melsanor.apputils.appcompat.ui;

import android.view.View;

import delegates.PropertyDelegate;

public interface Corners extends PropertyDelegate {
    View getView();
}
