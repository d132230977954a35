/*
 * Provides a set of two-argument callbacks chosen by kind. Each branch casts its arguments to the
 * types it expects, so a mismatch throws ClassCastException. Kind 9 returns Unit. Kinds 10 and 11
 * inspect a thrown exception and return a Boolean retry decision. Kinds 13 to 16 zoom, and most of
 * them also centre, a CanvasView on its child and return Unit, while kinds 17 to 19 return a Float
 * scale. Every kind not matched, not only 19, falls into the last branch.
 */
package app.trello.export

import android.view.View
import com.quaranix.postit.common.ui.canvasview.CanvasView
import com.quaranix.postit.feature.miro.api.MiroApiError
import com.quaranix.postit.feature.trello.api.TrelloApi
import java.lang.reflect.Type
import app.export2.MiroApiException
import app.trello.export2.TrelloApiException

class TeamFunction(val kind: Int) : Function2<Any?, Any?, Any?> {

    /**
     * The first argument is discarded; the result is the same as building with kind alone.
     */
    constructor(ignored: Int, kind: Int) : this(kind)

    override operator fun invoke(p1: Any?, p2: Any?): Any? {
        return when (this.kind) {
            // Kinds 9 to 11 and 13 to 19 (the JSON null-on-error handler, the Miro and Trello retry rules, the
            // canvas's initial positions and scale limits); the other kinds are in TeamFunctionRest.
            9 -> {
                // Accepts the type and the error and returns Unit, so the failure is neither
                // reported nor rethrown here.
                p1 as Type
                p2 as Throwable
                Unit
            }
            10 -> {
                p1 as Int
                val throwable = p2 as Throwable
                // Retry only on server errors.
                var retry = false
                // Anything other than a MiroApiException, and every Miro error other than Unknown,
                // yields false; for example, status 503 retries while 429 or 404 does not.
                if (throwable is MiroApiException) {
                    val error = throwable.error
                    if (error is MiroApiError.Unknown) {
                        val statusCode = error.statusCode
                        if (500 <= statusCode && statusCode < 600) {
                            retry = true
                        }
                    } else if (error is MiroApiError.EndpointSpecific) {
                        error.error
                    }
                }
                retry
            }
            11 -> {
                p1 as Int
                val throwable = p2 as Throwable
                // Retry on rate limits, held locks, server errors and failed board deletions.
                var retry = false
                // Exceptions other than TrelloApiException never retry.
                if (throwable is TrelloApiException) {
                    val error = throwable.error
                    // RequestLimitExceeded and LockTakenError retry whatever their status. Unknown
                    // retries only for 500–599, so 502 retries and 400 does not. Other retries
                    // only when it wraps UnableToDeleteBoard.
                    if (error !is TrelloApi.Result.ApiError.RequestLimitExceeded &&
                        error !is TrelloApi.Result.ApiError.LockTakenError
                    ) {
                        if (error is TrelloApi.Result.ApiError.Unknown) {
                            val statusCode = error.statusCode
                            if (500 <= statusCode && statusCode < 600) {
                                retry = true
                            }
                        } else if (error is TrelloApi.Result.ApiError.Other &&
                            error.error is TrelloApi.Board.Error.UnableToDeleteBoard
                        ) {
                            retry = true
                        }
                    } else {
                        retry = true
                    }
                }
                retry
            }
            13 -> {
                val view = p1 as CanvasView
                val child = p2 as View
                // Fit scale is the smaller of the padded width and height ratios, so the whole
                // child is visible. Example: a 1000×800 view with no padding and a 2000×1000 child
                // gives min(0.5, 0.8) = 0.5.
                view.applyZoom(
                    Math.min(
                        (view.width - view.paddingLeft - view.paddingRight).toFloat() / child.width,
                        (view.height - view.paddingTop - view.paddingBottom).toFloat() / child.height
                    )
                )
                // Then centres on the child's midpoint, which is (1000, 500) in that example,
                // passing clipToPadding through.
                view.centerOn(child.width / 2.0f, child.height / 2.0f, view.clipToPadding)
                Unit
            }
            14 -> {
                val view = p1 as CanvasView
                val child = p2 as View
                // Fill scale is the larger ratio, 0.8 in the same example, so the child covers the
                // view and overflows on one axis.
                view.applyZoom(
                    Math.max(
                        (view.width - view.paddingLeft - view.paddingRight).toFloat() / child.width,
                        (view.height - view.paddingTop - view.paddingBottom).toFloat() / child.height
                    )
                )
                view.centerOn(child.width / 2.0f, child.height / 2.0f, view.clipToPadding)
                Unit
            }
            15 -> {
                val view = p1 as CanvasView
                val child = p2 as View
                // Zooms to the view's maxScale but still centres on the child.
                view.applyZoom(view.maxScale)
                view.centerOn(child.width / 2.0f, child.height / 2.0f, view.clipToPadding)
                Unit
            }
            16 -> {
                val view = p1 as CanvasView
                p2 as View
                // Unlike kinds 13 to 15, this only zooms to minScale and leaves the position
                // unchanged.
                view.applyZoom(view.minScale)
                Unit
            }
            17 -> {
                p1 as CanvasView
                p2 as View
                // A constant scale of 1 that ignores both sizes.
                1.0f
            }
            18 -> {
                val view: View = p1 as CanvasView
                val child = p2 as View
                // Returns the fill ratio without applying it. Because the division is done in
                // Float, a zero-sized child gives Infinity or NaN rather than throwing.
                Math.max(
                    (view.width - view.paddingLeft - view.paddingRight).toFloat() / child.width,
                    (view.height - view.paddingTop - view.paddingBottom).toFloat() / child.height
                )
            }
            else -> {
                val view: View = p1 as CanvasView
                val child = p2 as View
                // Returns the fit ratio, the same value that kind 13 applies.
                Math.min(
                    (view.width - view.paddingLeft - view.paddingRight).toFloat() / child.width,
                    (view.height - view.paddingTop - view.paddingBottom).toFloat() / child.height
                )
            }
        }
    }
}
