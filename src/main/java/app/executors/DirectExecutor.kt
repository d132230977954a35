/*
 * Runs each submitted command immediately on the calling thread.
 */
package app.executors

import java.util.concurrent.Executor

object DirectExecutor : Executor {
    override fun execute(command: Runnable) {
        command.run()
    }
}
