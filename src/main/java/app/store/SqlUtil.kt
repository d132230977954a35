/*
 * Bundles several unrelated roles behind one abstract class whose behaviour depends on the single
 * target object its constructor stored. A driver target backs transactions: runInTransaction runs
 * a body, marks success, ends the transaction and passes it to finishTransaction. That method then
 * either notifies tables and runs commit callbacks, runs rollback callbacks, or merges everything
 * into the parent transaction. notifyTables defers table notifications inside a transaction and
 * sends them at once otherwise. Other targets back ripple drawing, value decoding, type and
 * annotation lookup, and runtime thread checks. A method whose cast does not match the stored
 * target throws ClassCastException.
 */
package app.store

import android.content.Context
import animation.AnimatedValue
import annotations.Annotated
import annotations.Annotations
import callbacks.TransactionCallback
import clock.Clock
import color.Colors
import com.melsanor.apputils.appcompat.ui.ViewDrawableDelegate
import config.Defaults
import coroutines.TaskScope
import query.ColumnAdapter
import db.Transacter
import db.TransactionScope
import draw.DrawScopes
import draw.DrawTransform
import foundation.IndicationInstance
import geometry.Sizes
import interaction.Press
import layout.LayoutDrawScope
import measurement.EventLog
import measurement.MeasurementRuntime
import measurement.RuntimeComponent
import measurement.Worker
import model.EntityId
import ripple.RippleRadius
import runtime.LazyValueHolder
import runtime.ProvidedValue
import runtime.SetCallback
import runtime.StateValue
import runtime.ValueHolder
import runtime.ValueSource
import app.outcome.SqlDriver
import transaction.Transaction
import types.Type
import app.parcel3.NullChecks

abstract class SqlUtil : TypeReceiver, IndicationInstance, RuntimeComponent, Annotated, ColumnAdapter<EntityId, String>, Transacter {

    /**
     * Set exactly once by whichever constructor ran; the methods cast it back to the driver,
     * runtime, delegate, decoder, type, annotations or lazy holder they need.
     */
    val target: Any?

    constructor(runtime: MeasurementRuntime?) {
        NullChecks.checkNotNull(runtime)
        target = runtime
    }

    companion object {

        /**
         * Builds a parenthesised list of [count] SQL placeholders, e.g. "(?,?,?)".
         */
        @JvmStatic
        fun placeholders(count: Int): String {
            // Zero yields empty parentheses, because the general path below always writes at least
            // one placeholder.
            if (count == 0) {
                return "()"
            }
            val builder = StringBuilder(count + 2)
            builder.append("(?")
            // The first ? is already written, so a count of 1 loops zero times and gives "(?)"; a
            // negative count also gives "(?)".
            val remaining = count - 1
            for (i in 0 until remaining) {
                builder.append(",?")
            }
            return builder.append(')').toString()
        }
    }

    /**
     * Always throws NullPointerException instead of returning a worker; clock, context, eventLog
     * and defaults below do the same.
     */
    override fun worker(): Worker {
        throw NullPointerException()
    }

    fun drawStateLayer(scope: LayoutDrawScope, radius: Float, color: Long) {
        // Needs the delegate built by the (bounded, rippleAlpha) constructor; any other target
        // fails this cast.
        val layer = target as ViewDrawableDelegate
        val bounded = layer.bounded
        val targetRadius: Float
        // A NaN radius means none was given, so the end radius is derived from the canvas size and
        // bounded flag; otherwise the given radius is converted with toPx.
        if (radius.isNaN()) {
            targetRadius = RippleRadius.endRadius(scope, bounded, scope.canvasScope.size())
        } else {
            targetRadius = scope.toPx(radius)
        }
        val alpha = ((layer.alphaAnimation as AnimatedValue).currentValue() as Number).toFloat()
        // Nothing is drawn while the animated alpha is zero or negative.
        if (alpha > 0.0f) {
            val layerColor = Colors.withAlpha(alpha, color)
            if (bounded) {
                // Clip the circle to the bounds of the drawing area.
                val canvasScope = scope.canvasScope
                val width = Sizes.width(canvasScope.size())
                val height = Sizes.height(canvasScope.size())
                val drawContext = canvasScope.drawContext
                val previousSize = drawContext.getSize()
                // Saving before the clip and restoring after the draw keeps the clip to this
                // circle only; the saved size is then put back.
                drawContext.canvas().save()
                (drawContext.transform as DrawTransform).drawContext.canvas().clipRect(0.0f, 0.0f, width, height, 1)
                DrawScopes.drawCircle(scope, layerColor, targetRadius, 0L, null, 124)
                drawContext.canvas().restore()
                drawContext.setSize(previousSize)
                return
            }
            DrawScopes.drawCircle(scope, layerColor, targetRadius, 0L, null, 124)
        }
    }

    fun notifyTables(identifier: Int, tableProvider: ((String) -> Unit) -> Unit) {
        val driver = target as SqlDriver
        val transaction = driver.currentTransaction()
        if (transaction != null) {
            // Inside a transaction each identifier notifies at most once: a repeated id fails add,
            // the provider is not called, and nothing goes to listeners yet.
            if (transaction.notifiedQueries.add(identifier)) {
                tableProvider(TransactionCallback(9, transaction))
            }
            return
        }
        // Outside a transaction, table names are collected into an insertion-ordered set, so
        // duplicates are dropped, and listeners are notified at once.
        val tables = LinkedHashSet<String>()
        tableProvider(SetCallback(tables, 1))
        driver.notifyListeners(*tables.toTypedArray())
    }

    /**
     * Runs the commit or rollback callbacks of a finished [transaction], or hands its state to [parent]
     * when it was nested, then rethrows [error] if the transaction body failed.
     */
    fun finishTransaction(transaction: Transaction, parent: Transaction?, error: Throwable?, result: Any?) {
        val notifiedQueries = transaction.notifiedQueries
        val rollbackCallbacks = transaction.rollbackCallbacks
        val commitCallbacks = transaction.commitCallbacks
        val pendingTables = transaction.pendingTables
        // Only the outermost transaction runs callbacks; a nested one copies its callbacks,
        // queries and tables into parent for the parent's own finish to handle.
        if (parent == null) {
            // Commit requires this transaction and its merged children to have succeeded; pending
            // tables go to listeners in one call before the commit callbacks run.
            if (transaction.successful && transaction.childrenSuccessful) {
                if (pendingTables.isNotEmpty()) {
                    val driver = target as SqlDriver
                    driver.notifyListeners(*pendingTables.toTypedArray())
                }
                pendingTables.clear()
                notifiedQueries.clear()
                for (callback in commitCallbacks) {
                    callback.invoke()
                }
                commitCallbacks.clear()
            } else {
                // If a rollback callback throws, later ones are skipped and the list is not
                // cleared; when the body also failed, both are described in one Throwable whose
                // cause is the rollback error.
                try {
                    for (callback in rollbackCallbacks) {
                        callback.invoke()
                    }
                } catch (rollbackError: Throwable) {
                    if (error != null) {
                        throw Throwable(
                            "Exception while rolling back from an exception.\nOriginal exception: " +
                                error + "\nwith cause " + error.cause + "\n\nRollback exception: " + rollbackError,
                            rollbackError
                        )
                    }
                    throw rollbackError
                }
                rollbackCallbacks.clear()
            }
        } else {
            parent.childrenSuccessful = transaction.successful && transaction.childrenSuccessful
            parent.commitCallbacks.addAll(commitCallbacks)
            parent.rollbackCallbacks.addAll(rollbackCallbacks)
            parent.notifiedQueries.addAll(notifiedQueries)
            parent.pendingTables.addAll(pendingTables)
        }
        // The body error is rethrown after the commit, rollback or merge handling, so callers
        // still see the original failure.
        if (error != null) {
            throw error
        }
    }

    fun provide(value: Any?): ProvidedValue {
        return ProvidedValue(this, value, true)
    }

    fun runInTransaction(body: (TransactionScope) -> Any?): Any? {
        // The target must be a driver; parent is read before end() is called.
        val transaction = (target as SqlDriver).newTransaction().value as Transaction
        val parent = transaction.parent
        var error: Throwable? = null
        var result: Any? = null
        try {
            result = body(TransactionScope())
            // Set only when the body returns normally, so a thrown body leaves it false and
            // finishTransaction takes the rollback or failed-merge path.
            transaction.successful = true
        } catch (bodyError: Throwable) {
            error = bodyError
        }
        transaction.end()
        finishTransaction(transaction, parent, error, result)
        // Reached only when no error occurred, since finishTransaction rethrows the body's
        // exception.
        return result
    }

    fun checkWorker() {
        // Needs the runtime target; the scheduler's initialization is checked before the thread
        // check.
        val scheduler = (target as MeasurementRuntime).scheduler
        MeasurementRuntime.checkInitialized(scheduler)
        scheduler.checkOnThread()
    }

    override fun clock(): Clock {
        throw NullPointerException()
    }

    override fun encode(value: EntityId): String {
        return value.toString()
    }

    /**
     * Decoding calls the function given to the decode constructor, while encoding is just
     * toString.
     */
    @Suppress("UNCHECKED_CAST")
    override fun decode(databaseValue: String): EntityId {
        return (target as (String) -> EntityId)(databaseValue)
    }

    override fun getType(): Type {
        // Like getAnnotations, this works only when the matching constructor stored this kind of
        // target; otherwise the cast throws.
        return target as Type
    }

    override fun getAnnotations(): Annotations {
        return target as Annotations
    }

    override fun context(): Context {
        throw NullPointerException()
    }

    override fun eventLog(): EventLog {
        throw NullPointerException()
    }

    override fun defaults(): Defaults {
        throw NullPointerException()
    }

    constructor(annotations: Annotations) {
        target = annotations
    }

    constructor(decode: (String) -> EntityId) {
        target = decode
    }

    constructor(type: Type) {
        target = type
    }

    constructor(defaultFactory: () -> Any?) {
        // The factory is wrapped in a LazyValueHolder rather than called here.
        target = LazyValueHolder(defaultFactory)
    }

    constructor(bounded: Boolean, rippleAlpha: StateValue) {
        target = ViewDrawableDelegate(bounded, rippleAlpha)
    }

    constructor(driver: SqlDriver) {
        target = driver
    }

    /**
     * No method shown here calls these abstract members; subclasses supply press tracking and
     * state updates.
     */
    abstract fun addPressInteraction(press: Press, scope: TaskScope)

    abstract fun updateState(value: Any?, previous: ValueSource): ValueHolder

    abstract fun removePressInteraction(press: Press)
}
