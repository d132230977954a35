/*
 * Holds a group's uuid, optional name and frame bounds.
 */
package app.trello.export2

import app.board.layout.Bounds
import app.content.GroupUuid

data class Group(val uuid: GroupUuid, val name: String?, val frame: Bounds)
