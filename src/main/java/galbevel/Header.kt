/*
 * Section title for one service; two headers match when their service does.
 */
package galbevel

data class Header(val service: GalbeVelViewModel.Service) : LinkedServiceItem()
{
    override fun isSameItem(other: LinkedServiceItem) = other is Header && other.service == service
}
