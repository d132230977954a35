// SuspendLambda and a few coroutine and datastore members are internal to their libraries.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package app.notes

import analytics.AnalyticsClient
import android.util.Log
import android.view.View
import androidx.datastore.preferences.core.MutablePreferences
import app.note.Board
import boardui.BoardController
import boardui.BoardOrigin
import boardui.DefaultOrigin
import boardui.LinkedOrigin
import boardui.ViewportRequest
import boardui.ViewportTarget
import com.google.android.gms.internal.measurement.ViewGeometry
import com.quaranix.postit.R
import com.quaranix.postit.feature.board.BoardContainerFragment
import com.quaranix.postit.feature.board.BoardFragment
import com.quaranix.postit.feature.board.BoardView
import core.ErrorReporting
import core.GroupId
import core.OcrOnboardingArgs
import data.DefaultBoardRepository
import java.util.Objects
import java.util.concurrent.atomic.AtomicReference
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.ChannelResult
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import model.ItemReference
import model.NoteId
import navigation.AddNoteDestination
import navigation.LinkedShareDestination
import navigation.ShareDestination
import navigation.ShareSource
import org.json.JSONException
import org.json.JSONObject
import sync.EventSource
import sync.ListenerRegistry
import ue.a1_2
import ue.d1_2
import ue.j0_2
import ue.t0_2
import up.b1

/** Suspend lambda bodies selected by [caseIndex]. */
class SessionCoroutine(
    val caseIndex: Int,
    val captured: Any?,
    completion: Continuation<Any?>?,
) : SuspendLambda(2, completion), Function2<Any?, Continuation<Any?>, Any?> {
    /**
     * Holds the state of the two-step state machine: 0 before the first invokeSuspend and 1 once
     * runCase has been started. Any other value makes invokeSuspend throw.
     */
    var label = 0
    /**
     * Holds the first argument given to invoke through create, or a value fixed by the
     * four-argument constructor. What it holds, and the type it is cast to, depends entirely on
     * caseIndex.
     */
    var receiver: Any? = null

    /**
     * Builds a case-5 lambda whose captured value is the preferences transform; create fills in
     * receiver later with the value being transformed.
     */
    constructor(transform: suspend (Any?) -> Any?, completion: Continuation<Any?>?) : this(5, transform, completion)

    /**
     * Fixes receiver at construction. create's fallback branch uses this so that cases bound to a
     * receiver keep it in every fresh copy.
     */
    constructor(receiver: Any?, captured: Any?, completion: Continuation<Any?>?, caseIndex: Int) :
        this(caseIndex, captured, completion) {
        this.receiver = receiver
    }

    /**
     * Makes a new instance for each invocation so every run has its own label and receiver. Case 5
     * and the listed cases take the invocation value as receiver. Cases 13 and 15 read only
     * captured. All other cases copy this instance's receiver and ignore value. For example,
     * create(prefs, k) on a case-5 lambda returns a new case-5 lambda whose receiver is prefs.
     */
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        val next = completion as Continuation<Any?>
        return when (caseIndex) {
            5 -> SessionCoroutine(captured as suspend (Any?) -> Any?, next).also { it.receiver = value }
            13, 15 -> SessionCoroutine(caseIndex, captured, next)
            4, 6, 7, 8, 9, 10, 17, 23, 25, 26, 27, 28 -> SessionCoroutine(caseIndex, captured, next).also { it.receiver = value }
            else -> SessionCoroutine(receiver, captured, next, caseIndex)
        }
    }

    /**
     * Runs the first step of a fresh copy directly. The caller gets either the finished value or
     * the suspension marker from startCoroutineUninterceptedOrReturn.
     */
    override fun invoke(p1: Any?, p2: Continuation<Any?>): Any? {
        return (create(p1, p2) as SessionCoroutine).invokeSuspend(Result.success(Unit))
    }

    /**
     * If runCase completes without suspending, its value is returned from label 0 at once. If it
     * suspends, it later resumes this lambda, and that resumption lands in label 1.
     */
    public override fun invokeSuspend(result: Result<Any?>): Any? {
        when (label) {
            0 -> {
                // A failure passed in before the first step is rethrown here, so runCase never
                // starts.
                result.getOrThrow()
                label = 1
                // The case body resumes this lambda when it completes after suspending.
                return ::runCase.startCoroutineUninterceptedOrReturn(this)
            }
            // The result now carries runCase's outcome: a value is passed on to the completion,
            // and an exception is rethrown.
            1 -> return result.getOrThrow()
            else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }
    }

    /**
     * Every branch casts receiver and captured to the types it needs, so pairing a caseIndex with
     * the wrong values fails with ClassCastException at the cast. Case 10 returns collect's
     * result; the other branches return Unit or a value.
     */
    private suspend fun runCase(): Any? {
        return when (caseIndex) {
            0 -> {
                delay(5000L)
                val ref = receiver as AtomicReference<Any?>
                val held = captured as HeldValue
                // Clears the reference only while it still holds held. The loop retries only when
                // compareAndSet fails and ref still refers to held, so a value stored by someone
                // else during the five-second delay is left in place.
                while (!ref.compareAndSet(held, null) && ref.get() === held) {}
                Unit
            }
            1 -> {
                delay(1000L)
                val runner = receiver as TaskRunner
                val request = captured as TaskRequest
                // Hands the request, wrapped together with the tag 15, to the runner after a
                // one-second pause.
                TaskRunner.execute(runner, kh.e_2(15, request))
                Unit
            }
            2 -> {
                val sessions = receiver as ue.o_2
                val settings = sessions.b
                val subscribers = ve.c_2.a.b() as Map<*, *>
                // When no subscriber's check returns true, the branch logs and stops before
                // reading any settings.
                if (subscribers.values.none { (it as bd.l_2).a.f() }) {
                    Log.d("FirebaseSessions", "No Sessions subscribers. Not listening to lifecycle events.")
                    return Unit
                }
                settings.b()
                // Falls back through two sources and defaults to true when both give null. For
                // example, first null and second false gives disabled; both null gives enabled.
                val enabled = settings.a.a() ?: settings.b.a() ?: true
                if (!enabled) {
                    Log.d("FirebaseSessions", "Sessions SDK disabled. Not listening to lifecycle events.")
                } else {
                    val app = sessions.a
                    val listener = pb.t_2(12)
                    // app.a() runs before the listener is added to app.j.
                    app.a()
                    app.j.add(listener)
                }
                Unit
            }
            3 -> {
                val r = captured as j0_2
                val q1 = receiver as d1_2
                try {
                    q1.e.a(ue.b1(q1, null, 1))
                } catch (e: Exception) {
                    e.message
                    // An exception from the call is otherwise swallowed. Only when q1.d(r) is true
                    // does the branch compute o0, store a copy of r in q1.h, launch a new
                    // coroutine in c1.e's scope and record FALLBACK.
                    if (q1.d(r)) {
                        val o0 = q1.b.a(r.a)
                        q1.h = j0_2.a(r, o0, null, null, 4)
                        val c1 = q1.c as t0_2
                        CoroutineScope(c1.e).launch(block = ih.r_2(c1, o0, null, 5) as suspend CoroutineScope.() -> Unit)
                        d1_2.a(q1, o0.a, a1_2.FALLBACK)
                    }
                }
                Unit
            }
            4 -> {
                val q1 = receiver as j1.v_2
                val r = captured as i0.y0_2
                q1.L(v.r0_2(r, null))
                Unit
            }
            5 -> {
                val transform = captured as suspend (Any?) -> Any?
                val updated = transform(receiver as MutablePreferences) as MutablePreferences
                // The transformed preferences are frozen before they become this lambda's result.
                updated.freeze()
                updated
            }
            6 -> {
                // Copies the receiver's entries into a new, unfrozen MutablePreferences, so the
                // block edits the copy and never the receiver itself.
                val map = MutablePreferences((receiver as MutablePreferences).asMap().toMutableMap(), false)
                (captured as suspend (MutablePreferences) -> Unit)(map)
                map
            }
            7 -> {
                val channel = captured as SendChannel<Any?>
                val outcome = runCatching { channel.send(Unit) }
                // A successful send becomes a ChannelResult holding Unit. A thrown exception
                // becomes a closed result that carries that exception.
                ChannelResult<Unit>(if (outcome.isSuccess) Unit else ChannelResult.Closed(outcome.exceptionOrNull()))
            }
            8 -> {
                val remoteSettings = captured as xe.c_2
                val json = receiver as JSONObject
                Objects.toString(json)
                var sessionsEnabled: Boolean? = null
                var samplingRate: Double? = null
                var sessionTimeoutSeconds: Int? = null
                var cacheDuration: Int? = null
                // Keys that are missing leave their value null. A missing app_quality object
                // leaves all four values null.
                if (json.has("app_quality")) {
                    val appQuality = json.get("app_quality") as JSONObject
                    // A JSONException stops reading the remaining keys but keeps the values
                    // already read; it is logged and the cache entry is still written.
                    try {
                        sessionsEnabled = if (appQuality.has("sessions_enabled")) appQuality.get("sessions_enabled") as Boolean else null
                        samplingRate = if (appQuality.has("sampling_rate")) appQuality.get("sampling_rate") as Double else null
                        sessionTimeoutSeconds = if (appQuality.has("session_timeout_seconds")) appQuality.get("session_timeout_seconds") as Int else null
                        if (appQuality.has("cache_duration")) {
                            cacheDuration = appQuality.get("cache_duration") as Int
                        }
                    } catch (e: JSONException) {
                        Log.e("FirebaseSessions", "Error parsing the configs remotely fetched: ", e)
                    }
                }
                val cache = remoteSettings.e
                // When cache_duration is absent or unread, the class constant xe.c_2.g is used.
                val cacheDurationSeconds = cacheDuration ?: xe.c_2.g
                val fetchTime = remoteSettings.a.a().c
                // The entry combines the parsed values with a fetch time taken from
                // remoteSettings.a, and it replaces what is written to the cache.
                val entry = xe.g(sessionsEnabled, samplingRate, sessionTimeoutSeconds, cacheDurationSeconds, fetchTime)
                cache.c(entry)
                Unit
            }
            9 -> {
                val producer = receiver as ProducerScope<Any?>
                val source = captured as Flow<Any?>
                // Forwards each element of source through a collector built around the producer.
                source.collect(gl.w_2(producer, 1))
                Unit
            }
            10 -> {
                val collector = receiver as FlowCollector<Any?>
                val uVar = kotlin.jvm.internal.u_2()
                val source = captured as yp.y_2
                // Unlike the other branches, this one returns collect's own result.
                source.collect(bi.a0_2(uVar, 18, collector))
            }
            11 -> {
                var r = captured as t.u_2
                val q1 = receiver as y.h0_2
                // While q1.b.d is true, any r that is not a t.e0_2 is replaced with y.m_2.a.
                if (q1.b.d.value as Boolean) {
                    r = if (r is t.e0_2) r else y.m_2.a
                }
                try {
                    t.c_2.b(q1.b, g2.g(q1.c), r, null, 12)
                    // q1.d is cleared only after the call completes. A CancellationException skips
                    // this, leaving q1.d as it was.
                    q1.d.value = false
                } catch (e: CancellationException) {
                }
                Unit
            }
            12 -> {
                val q1 = receiver as y.e0_2
                val p_ = i0.z_2.K(y.p_2(q1, 0))
                val r = captured as i0.y0_2
                p_.collect(s.e_2(r, 1))
                Unit
            }
            13 -> {
                val fragment = captured as BoardContainerFragment
                // Suspends until the view model's board flow emits its first value. A null board
                // skips all of the UI and tracking work.
                fragment.board = fragment.viewModel.board.first() as Board?
                val board = fragment.board
                if (board != null) {
                    fragment.binding.titleInput.setText(board.title)
                    fragment.binding.titleInput.setHint(R.string.board_titleHint_label)
                    fragment.title = board.title
                    // The banner is shown only for an SSC board that has not been dismissed and is
                    // currently GONE, so it is never re-shown once visible or dismissed.
                    if (fragment.board?.isSsc() == true && !fragment.sscBannerDismissed && fragment.binding.sscBanner.visibility == View.GONE) {
                        fragment.binding.sscBanner.visibility = View.VISIBLE
                    }
                    val analytics = fragment.analytics
                    // The boardType is "SSC" for SSC boards and empty otherwise.
                    val boardType = if (fragment.board?.isSsc() == true) "SSC" else ""
                    val client = analytics as AnalyticsClient
                    // Tracking is skipped when the client is disabled. Without a tracker, the
                    // enabled flag and the tracker are checked again under client.lock before the
                    // event is queued, so an event is never both queued and sent.
                    run track@{
                        if (client.enabled == false) return@track
                        // Until a tracker exists, the event is queued on the client.
                        val tracker = client.tracker ?: synchronized(client.lock) {
                            if (client.enabled == false) return@track
                            client.tracker ?: run {
                                client.pendingActions.add(gf.i0_2(IllegalArgumentException(), boardType, 3))
                                return@track
                            }
                        }
                        hn.j0_2.C(tracker, "Board-Visit", "boardType" to boardType)
                    }
                }
                Unit
            }
            14 -> {
                (receiver as b1).q()
                (captured as b1).q()
                Unit
            }
            15 -> {
                val fragment = captured as BoardFragment
                val attachedView = fragment.boardView
                // Returns without tracking or navigating when the fragment is not started or has
                // no board view.
                val view = (if (fragment.isStarted()) attachedView else null) ?: return Unit
                val board = fragment.viewModel.board.first() as Board?
                if (board != null) {
                    val analytics = fragment.analytics
                    // The empty-board flag comes from the view's current notes, not from the board
                    // object.
                    val empty = view.content.notes.isEmpty()
                    val boardType = if (board.isSsc() == true) "SSC" else ""
                    val client = analytics as AnalyticsClient
                    run track@{
                        if (client.enabled == false) return@track
                        val tracker = client.tracker ?: synchronized(client.lock) {
                            if (client.enabled == false) return@track
                            client.tracker ?: run {
                                client.pendingActions.add(gf.k0_2(IllegalArgumentException(), empty, boardType))
                                return@track
                            }
                        }
                        hn.j0_2.C(
                            tracker,
                            "Board-AddDigitalNoteTapped",
                            "empty-board" to h8.j_2.K(empty),
                            "boardType" to boardType,
                        )
                    }
                }
                // Navigation runs whether or not the board was null or tracking was skipped.
                n8.f_2.N(fragment.router, AddNoteDestination(fragment.boardId, view.currentGroupId()))
                Unit
            }
            16 -> {
                val item = captured as ItemReference
                val fragment = receiver as BoardFragment
                val view = fragment.view
                // ViewGeometry.f is called only when the fragment has a view.
                if (view != null) {
                    ViewGeometry.f(view)
                }
                // A DefaultOrigin shares with source BOARD. A LinkedOrigin passes its own
                // reference to the linked share destination instead.
                when (val origin = j5.r_2.s(fragment) as BoardOrigin) {
                    is DefaultOrigin -> n8.f_2.M(fragment.router, ShareDestination(fragment.boardId, item, ShareSource.BOARD))
                    is LinkedOrigin -> n8.f_2.M(fragment.router, LinkedShareDestination(origin.reference, fragment.boardId, item))
                }
                Unit
            }
            17 -> {
                val fragment = captured as BoardFragment
                (receiver as CoroutineScope).launch(block = yg.g0(fragment, null, 2) as suspend CoroutineScope.() -> Unit)
                if (fragment.pendingRestore != null) {
                    fh.b_2.a()
                }
                // loadContent runs after the pending-restore check.
                BoardFragment.loadContent(fragment)
                Unit
            }
            18 -> {
                val groupId = captured as GroupId
                // Suspends until the fragment's board view is available.
                val boardView = (receiver as BoardFragment).awaitBoardView()
                // The group is selected and then scrolled to only if the content contains it;
                // otherwise an error is reported and the selection is left unchanged.
                if (boardView.content.containsGroup(groupId)) {
                    boardView.selectGroup(groupId)
                    boardView.scrollToGroup(groupId)
                } else {
                    ErrorReporting.report(IllegalArgumentException("Could not find group with UUID $r"))
                }
                Unit
            }
            19 -> {
                val fragment = receiver as BoardFragment
                val settings = fragment.settings.awaitCurrent()
                // The onboarding screen is pushed only until the settings record that it has been
                // shown.
                if (!settings.hasShownOcrOnboarding) {
                    val navigator = fragment.navigator
                    val contract = fragment.ocrOnboardingContract
                    val noteId = captured as NoteId
                    // Spreading an empty array adds nothing, so the set holds just the one note
                    // id.
                    val set = setOf(noteId, *emptyArray<NoteId>())
                    navigator.pushFragment(contract, OcrOnboardingArgs(set), null, null)
                }
                Unit
            }
            20 -> {
                // Waits 250 ms before applying the viewport target.
                delay(250L)
                (receiver as BoardView).applyViewport(captured as ViewportTarget)
                Unit
            }
            21 -> {
                val viewport = (receiver as BoardView).viewport
                val request = captured as ViewportRequest
                // Forwards the request's action and target to the view's viewport unchanged.
                viewport.perform(request.action, request.target)
                Unit
            }
            22 -> {
                val repository = (receiver as BoardController).repository
                val groupId = captured as GroupId
                (repository as DefaultBoardRepository).store().update(kl.r_2(groupId, 0))
                Unit
            }
            23 -> {
                val registry = captured as ListenerRegistry
                val producer = receiver as ProducerScope<Any?>
                val listener = xi.b_2(4, producer)
                a.a_2.q()
                // The listener is added before refresh is called.
                registry.listeners.add(listener)
                registry.refresh()
                // Passes the producer, along with an object built from the registry and the
                // listener, to e8.j_2.f.
                e8.j_2.f(producer, bi.b_2(registry, 11, listener))
                Unit
            }
            24 -> {
                val events = (receiver as EventSource).events
                val r = captured as wp.j_2
                // Collects the source's events with a collector built around r.
                events.collect(xe.k_2(1, r))
                Unit
            }
            25 -> {
                val collector = receiver as FlowCollector<Any?>
                val source = captured as EventSource
                // coroutineScope returns only after the block and every child it launched have
                // finished.
                coroutineScope(v.c_2(source, collector, null, 8) as suspend CoroutineScope.() -> Any?)
                Unit
            }
            26 -> {
                val producer = receiver as ProducerScope<Any?>
                val r = captured as yp.d_2
                r.e(producer)
                Unit
            }
            27 -> {
                val collector = receiver as FlowCollector<Any?>
                val r = captured as yp.g
                r.i(collector)
                Unit
            }
            28 -> {
                val value = receiver
                val collector = captured as FlowCollector<Any?>
                // Emits the receiver itself as one value to the captured collector.
                collector.emit(value)
                Unit
            }
            else -> {
                // Reached by every caseIndex not listed above; collects the receiver flow straight
                // into the captured collector.
                val source = receiver as Flow<Any?>
                val collector = captured as FlowCollector<Any?>
                source.collect(collector)
                Unit
            }
        }
    }
}
