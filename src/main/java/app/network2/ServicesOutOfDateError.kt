/*
 * Setup state that wraps a repairable Google Play services exception.
 */
package app.network2

import com.google.android.gms.common.GooglePlayServicesRepairableException

data class ServicesOutOfDateError(val exception: GooglePlayServicesRepairableException) :
    SecurityProviderState()
