/*
 * Adapts each value from an upstream flow before it reaches a wrapped collector, and an integer
 * mode picks one fixed transformation inside emit. Each mode casts the value to the type it
 * expects, so a value of any other type fails with a ClassCastException. Some modes map the value,
 * such as import results to states, planners and teams to items, and numbers to durations or
 * flags. Others only filter, and mode 28 forwards a whole inner flow.
 */
package app.library

import android.location.Location
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner

import arrange.BoardArranger
import boards.SectionItem
import com.google.android.gms.internal.measurement.c5_2
import com.quaranix.postit.common.importer.ImportResult
import com.quaranix.postit.persistence.accounts.Accounts
import entries.Entry
import grouping.GroupKey
import images.VgImage
import imports.ImportBlocked
import imports.ImportCancelled
import imports.ImportFailed
import imports.ImportInProgress
import imports.ImportLimited
import imports.ImportSkipped
import imports.ImportSucceeded
import imports.ImportUnsupported

import java.time.Instant
import java.util.Collections

import kotlin.time.DurationUnit
import kotlin.time.toDuration

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

import layouts.ItemComparator
import layouts.SectionLayout
import location.LocationFilter
import app.note.Board
import model.Note
import model.Planner
import model.Section
import model.Team
import model.UserId
import overview.EntryFilter
import overview.EntryGroup
import overview.EntryGroups
import overview.EntryMapper
import overview.GroupedEntriesQuery
import planners.PlannerItem
import rows.RowCollector
import teams.TeamItem

/**
 * The casts to generic types in emit are unchecked, so a list with the wrong element type only
 * fails later, where an element is used.
 */
@Suppress("UNCHECKED_CAST")
class MappingCollector(@JvmField val collector: FlowCollector<Any?>,
                       @JvmField val mappingModeInt: Int) : FlowCollector<Any?> {

    /**
     * Always selects mode 24, the location-usability filter.
     */
    constructor(collector: FlowCollector<Any?>, filter: LocationFilter) : this(collector, 24)

    /**
     * Mode 28 calls this. It collects the given flow, sends each of its values unchanged to the
     * wrapped collector, and suspends until that flow completes.
     */
    suspend fun emitAllFrom(flow: Flow<Any?>) {
        collector.emitAll(flow)
    }

    /**
     * Each mode emits at most one value per call, except mode 28, which may emit many. The
     * filtering modes (5, 12, 24, 27 and the default) may emit nothing.
     */
    override suspend fun emit(value: Any?) {
        when (mappingModeInt) {
            0 -> {
                // This when is used as a value and has no else branch, so it must cover every
                // ImportResult subtype. A new subtype needs its own branch here before the code
                // compiles.
                val state: ImportState = when (val result = value as ImportResult) {
                    is ImportInProgress -> InProgressState(result.source, result.name, result.progress, result.startedAt)
                    is ImportSucceeded -> SucceededState(result.source)
                    is ImportCancelled -> CancelledState(result.source)
                    is ImportSkipped -> SkippedState(result)
                    is ImportBlocked -> BlockedState(result)
                    is ImportLimited -> LimitedState(result)
                    is ImportUnsupported -> UnsupportedState(result)
                    is ImportFailed -> FailedState(result.source, result.error)
                }
                collector.emit(state)
            }
            1 ->
                collector.emit(Pair(null, value as List<*>))
            2 -> {
                val snapshot = value as w5.c_2
                // The grouped entries are copied into unmodifiable lists inside an unmodifiable
                // map. Because associateBy keeps iteration order, groups come out in the query's
                // order.
                val entriesByKey = (snapshot.b(GroupedEntriesQuery(snapshot, 0)).value as Map<GroupKey, List<Entry>>).entries
                    .associateBy({ it.key }, { Collections.unmodifiableList(it.value) })
                    .run { Collections.unmodifiableMap(this) }
                val groups = ArrayList<EntryGroup>()
                for ((key, entries) in entriesByKey) {
                    // A single entry without a reference gets no member list.
                    val standalone = entries.size == 1 && (nm.p_2.j0(entries) as Entry).reference == null
                    val label = (nm.p_2.j0(entries) as Entry).label
                    // For example, a key with one entry whose reference is null yields a group
                    // with its label and no members. A key with two entries has both mapped and
                    // then filtered.
                    val members = if (standalone) {
                        emptyList()
                    } else {
                        entries.asSequence().map(EntryMapper).filter(EntryFilter(0)).toList()
                    }
                    groups.add(EntryGroup(key, label, members))
                }
                collector.emit(EntryGroups(groups))
            }
            3 ->
                collector.emit(value as VgImage? != null)
            4 ->
                collector.emit((value as Accounts).identity)
            5 ->
                if ((value as Map<*, *>).isNotEmpty()) collector.emit(value)
            6 ->
                collector.emit((value as Accounts).lucid)
            7 ->
                collector.emit((value as Accounts).identity)
            8 ->
                collector.emit((value as List<Planner>).map { PlannerItem(it) })
            9 -> {
                val board = value as Board?
                val sectionItems = if (board != null) {
                    // Indexes sections by id; the lookup below receives this map together with
                    // each layout's section id.
                    val sectionsById = board.sections.associateBy { it.id }
                    (c5_2.asReversed(BoardArranger.arrange(board).layouts) as Iterable<SectionLayout>).map { layout ->
                        val section = nm.d0_2.S(layout.section.id, sectionsById) as Section
                        // Items in each section are sorted with ItemComparator(19), while mode 10
                        // sorts its list with ItemComparator(21).
                        SectionItem(section, section.items.sortedWith(ItemComparator(19)))
                    }
                } else {
                    emptyList()
                }
                collector.emit(sectionItems)
            }
            10 ->
                collector.emit((value as List<Any?>).sortedWith(ItemComparator(21)))
            11 ->
                collector.emit((value as List<Team>).map { TeamItem(it) })
            12 ->
                if ((value as LifecycleOwner).lifecycle.currentState != Lifecycle.State.DESTROYED) collector.emit(value)
            13 ->
                collector.emit(nm.p_2.l0((value as List<Any?>?)!!))
            14 ->
                collector.emit((value as List<i5.y_2>?)!!.any { it.b == i5.x_2.RUNNING })
            15 ->
                collector.emit((value as Number).toDouble().toDuration(DurationUnit.SECONDS))
            // If identity, user or id is missing, null is emitted rather than skipped.
            16 ->
                collector.emit((value as Accounts).identity?.user?.id?.let { UserId(it) })
            // Only strictly positive counts give true. Fractions truncate first, so 0.5 gives
            // false.
            17 ->
                collector.emit((value as Number).toLong() > 0L)
            18 ->
                collector.emit((value as Accounts).identity?.user?.id?.let { UserId(it) })
            19 ->
                collector.emit((value as Number).toLong().toInt())
            20 -> {
                val snapshot = value as w5.c_2
                // The fresh list is handed to RowCollector. What is emitted is the query's result,
                // wrapped as unmodifiable, not this list directly.
                val rows = ArrayList<Any?>()
                collector.emit((snapshot.b(RowCollector(rows, 6, snapshot)).value as List<*>).run {
                    Collections.unmodifiableList(this)
                })
            }
            21 ->
                collector.emit((value as Accounts).identity?.user?.id?.let { UserId(it) })
            22 ->
                collector.emit((value as Number).toLong().toInt())
            23 -> {
                // Notes without a timestamp count as Instant.MIN; if nothing newer exists, emit null.
                val latest = (value as List<Note>).maxOfOrNull { it.updatedAt ?: Instant.MIN }
                // An empty list makes maxOfOrNull return null, which is also emitted as null.
                collector.emit(latest.takeIf { it != Instant.MIN })
            }
            24 ->
                if (LocationFilter.isUsable(value as Location)) collector.emit(value)
            25 -> {
                // Only the branch yielding state.b emits. The other three branches throw, so
                // nothing is emitted for those states.
                val data = when (val state = value as r3.d1_2) {
                    is r3.w0_2 -> throw state.b
                    is r3.c_2 -> state.b
                    is r3.l0_2, is r3.e1_2 -> throw IllegalStateException("This is a bug in DataStore. Please file a bug at: https://issuetracker.google.com/issues/new?component=907884&template=1466542")
                }
                collector.emit(data)
            }
            26 ->
                collector.emit((value as Accounts).identity)
            27 ->
                if (value as Lifecycle.Event == Lifecycle.Event.ON_STOP) collector.emit(value)
            // The incoming value must itself be a flow, and this emit does not return until that
            // inner flow finishes.
            28 ->
                emitAllFrom(value as Flow<Any?>)
            else ->
                if (value != null) collector.emit(value)
        }
    }
}
