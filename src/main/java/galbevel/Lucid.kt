/*
 * Row for a linked Lucid account, matched to another row by username.
 */
package galbevel

data class Lucid(val fullName: String?, val username: String?, val email: String?) : AccountItem()
{
    override fun isSameItem(other: LinkedServiceItem) = other is Lucid && other.username == username
}
