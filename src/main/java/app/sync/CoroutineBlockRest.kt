// Blocks 1 to 9 of CoroutineBlock, waiting on classes of other parts still out of the build (export,
// login, avatar, compose internals); block 0 is in CoroutineBlock. Move each back once it compiles.
package app.sync

import analytics.AnalyticsImpl
import analytics.AnalyticsTarget
import auth.AuthConnectionError
import auth.AuthFailure
import auth.AuthSuccess
import avatar.AvatarConnectionError
import avatar.AvatarError
import avatar.AvatarGenericError
import avatar.AvatarLoading
import avatar.AvatarRemoved
import avatar.AvatarViewModel
import callbacks.FlowCallback
import cleanup.RemoveListener
import com.quaranix.postit.feature.export.ExportBoardFragment
import export.BoardExporter
import export.ShareStateCollector
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.suspendCancellableCoroutine
import lambdas.CombineFlow
import lambdas.ResumeListener
import login.LoginConnectionError
import login.LoginError
import login.LoginGenericError
import login.LoginLoading
import login.LoginViewModel
import profile.ConnectionError
import profile.ProfileFailure
import profile.ProfileSuccess
import requests.RequestBlock
import session.SessionManagerImpl
import timber.log.Timber
import ui.DelayedUpdate
import java.util.ArrayList

/**
 * Suspend blocks selected by [_runId]; [label] is the object the block works on
 * and [index] is only read by block 7.
 */
class CoroutineBlockRest(
    private val _runId: Int,
    private val label: Any,
    private val index: Int = 0,
) : suspend (Any?) -> Unit {

    /**
     * Picks the block by the run id fixed at construction: ids 1 to 8 run run2 through run9, and
     * any other id, 0 and 9 included, runs run10. The receiver is never read.
     */
    override suspend fun invoke(receiver: Any?) {
        when (_runId) {
            1 -> run2()
            2 -> run3()
            3 -> run4()
            4 -> run5()
            5 -> run6()
            6 -> run7()
            7 -> run8()
            8 -> run9()
            else -> run10()
        }
    }

    /**
     * Avatar removal: shows loading, then removed on success after logging the change, or a
     * connection or generic error on failure. A result that is neither throws
     * NoWhenBranchMatchedException.
     */
    private suspend fun run2() {
        val vm = label as AvatarViewModel
        vm.uiState.value = AvatarLoading
        val result = vm.profileRepository.deleteAvatar(RequestBlock(2, null, 3))
        if (result is ProfileSuccess) {
            (vm.analytics as AnalyticsImpl).logAvatarChanged(AnalyticsTarget.Avatar)
            vm.uiState.value = AvatarRemoved
        } else if (result is ProfileFailure) {
            val error = result.error
            if (error is ConnectionError) {
                vm.uiState.value = AvatarError(AvatarConnectionError)
            } else {
                vm.uiState.value = AvatarError(AvatarGenericError)
            }
        } else {
            throw NoWhenBranchMatchedException()
        }
    }

    /**
     * Suspends in collect, handing each share state to the fragment's collector until the flow
     * ends or the coroutine is cancelled.
     */
    private suspend fun run3() {
        val fragment = label as ExportBoardFragment
        fragment.viewModel.shareState.collect(ShareStateCollector(fragment, 0))
    }

    /**
     * Builds one board flow per selected board, in selection order, and collects them combined on
     * Dispatchers.Default; with no boards selected the array passed on is empty.
     */
    private suspend fun run4() {
        val result = label as BoardExporter
        val boards = result.selection.boardIds
        val flows = ArrayList<Flow<*>>()
        for (board in boards) {
            val flow = (result.boardRepository as BoardRepositoryImpl).boardFlow(board)
            flows.add(flow)
        }
        val combined = CombineFlow(flows.toList().toTypedArray(), 5).flowOn(Dispatchers.Default)
        combined.collect(FlowCallback(13, result))
    }

    /**
     * Sign-in: the session is reset first. A failure shows a connection or generic error, is
     * logged to analytics and returns before any refresh. After success the board refresh is best
     * effort: an ordinary exception is only logged and login still finishes.
     */
    private suspend fun run5() {
        val s = label as LoginViewModel
        s.uiState.value = LoginLoading
        (s.session as SessionManagerImpl).reset(true)
        val result = s.authRepository.signIn(RequestBlock(2, null, 1))
        if (result !is AuthSuccess) {
            // A result that is neither success nor failure is treated as impossible and throws.
            if (result !is AuthFailure) {
                throw NoWhenBranchMatchedException()
            }
            if (result.error is AuthConnectionError) {
                s.uiState.value = LoginError(LoginConnectionError)
            } else {
                s.uiState.value = LoginError(LoginGenericError())
            }
            (s.analytics as AnalyticsImpl).logLoginFailed()
            return
        }
        try {
            (s.boardRepository as BoardRepositoryImpl).refresh()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Timber.e(e)
        }
        // Reached after a successful sign-in whether or not the refresh worked.
        s.finishLogin()
    }

    private suspend fun run6() {
        val observer = label as androidx.transition.a_2
        // Suspends until the listener resumes; the listener is removed again on cancellation.
        suspendCancellableCoroutine<Unit> { cont ->
            val listener = ResumeListener(9, cont)
            observer.a(listener)
            // Registered only after the listener is added, so the handler always has that listener
            // to remove.
            cont.invokeOnCancellation(RemoveListener(observer, 10, listener))
        }
    }

    private suspend fun run7() {
        val holder = label as y.h0_2
        holder.b.d(g2.g(holder.c))
        holder.d.value = false
    }

    /**
     * The only block that reads index. The later resets run only when the values read back are not
     * null.
     */
    private suspend fun run8() {
        val s = label as y.e0_2
        s.o.p(index, 0)
        s.o.d = null
        val pc = s.B.value as y.l_2?
        if (pc != null) {
            pc.b.clear()
            pc.c = nm.y_2.o
            pc.d = -1
            pc.e = 0
            pc.f = -1
            pc.g_2 = 0
        }
        val pullRefresh = s.y_3.value as m1.l0_2?
        if (pullRefresh != null) (pullRefresh as o1.t_2).m()
    }

    private suspend fun run9() {
        val card = label as y1.c_2
        card.a()
    }

    /**
     * Waits 1.2 seconds before updating; a cancellation during the wait skips the update.
     */
    private suspend fun run10() {
        delay(1200L)
        val character = label as DelayedUpdate
        character.target.update(true, true)
    }
}
