package galbevel

data class Header(override val service: ImageUuid) : LinkedServiceItem()
{
    /**
     * Identity is the service alone, so one header per service.
     */
    override fun isSameItem(other: LinkedServiceItem) = other is Header && other.service == service
}
