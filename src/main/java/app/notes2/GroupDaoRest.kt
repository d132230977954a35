package app.notes2

import app.geo.ItemId
import app.cash.sqldelight.Query

// GroupDao.selectGroupsForBoard (GroupTitleNote.sq:getForBoard): waits on the ObservedQuery and
// DatabaseLambda bags (GroupRowFactory = LayoutRowFactory, GroupLambda = DatabaseLambda kind 19).
fun GroupDao.selectGroupsForBoard(boardUuid: ItemId): Query<*> {
    val rowFactory = GroupRowFactory(1)
    return ObservedQuery(this, boardUuid, GroupLambda(rowFactory, 19, this))
}
