package app.trello.export

/**
 * A team to export to (personal boards or a workspace), sorted personal first; items that sort by
 * sortKey and show label.
 */
sealed class SortKey : Comparable<SortKey> {

    abstract val accessToken: String

    abstract val organizationId: String?

}
