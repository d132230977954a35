/*
 * Per-service link button row, matched by service; any change to it reports LinkingPayload as its
 * change payload.
 */
package galbevel

data class LinkButton(val service: GalbeVelViewModel.Service, val isLinking: Boolean) : LinkedServiceItem()
{
    override fun buildChangePayload(newItem: LinkedServiceItem): Any = LinkingPayload

    override fun isSameItem(other: LinkedServiceItem) = other is LinkButton && other.service == service
}
