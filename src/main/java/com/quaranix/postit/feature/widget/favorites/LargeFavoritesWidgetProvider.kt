/*
 * Favorites widget provider that changes its base only by reporting WidgetSize.LARGE; the config
 * activity also matches this class's name.
 */
package com.quaranix.postit.feature.widget.favorites

import app.widget.favorites.BaseFavoritesWidgetProvider
import app.widget.favorites.WidgetSize
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class LargeFavoritesWidgetProvider : Hilt_LargeFavoritesWidgetProvider() {

    override fun getWidgetSize(): WidgetSize = WidgetSize.LARGE
}
