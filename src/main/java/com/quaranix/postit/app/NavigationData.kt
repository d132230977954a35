/*
 * Carries an optional target destination, optional parcelable intent data, and a navigation mode
 * that defaults to Rebuild.
 */
package com.quaranix.postit.app

import app.ui2.ParcelableBase
import app.ui2.NavigationMode
import app.navigation2.Destination

data class NavigationData(val target: Destination?,
                                   val intentData: ParcelableBase? = null,
                                   val navigationMode: NavigationMode = NavigationMode.Rebuild)
