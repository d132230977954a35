/*
 * Account entry showing a Trello user's name and image; two entries are the same item when their
 * usernames match, including when both are null.
 */
package galbevel

import okhttp3.HttpUrl

data class TrelloAccountItem(
    val fullName: String?,
    val username: String?,
    val image: HttpUrl?
) : AccountItem() {
    override fun isSameItem(other: LinkedServiceItem): Boolean = other is TrelloAccountItem && other.username == username

    override fun toString(): String = "Trello(fullName=$fullName, username=$username, image=$image)"
}
