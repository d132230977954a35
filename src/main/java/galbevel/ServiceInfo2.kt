/*
 * List entry for a service with an optional about link; two entries are the same item when their
 * services are equal.
 */
package galbevel

import android.net.Uri

data class ServiceInfo2(
    val service: GalbeVelViewModel.Service,
    val aboutUri: Uri? = null,
) : LinkedServiceItem() {
    override fun isSameItem(other: LinkedServiceItem): Boolean =
        other is ServiceInfo2 && other.service == service

    override fun toString(): String = "ServiceInfo(service=$service, aboutUri=$aboutUri)"
}
