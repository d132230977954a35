/*
 * Builds Executor-backed dependencies for the provider system: each of the four shared instances
 * carries a kind number, and create uses it to fetch one of four qualified Executor bindings from
 * the resolver and wrap it in an ExecutorAdapter.
 */
package app.executors2

import app.components.ProviderFactory
import app.components.ProviderKey
import app.dispatch.ExecutorAdapter
import app.grid.DependencyResolver
import app.qualifiers.ExecutorFour
import app.qualifiers.ExecutorOne
import app.qualifiers.ExecutorThree
import app.qualifiers.ExecutorTwo
import java.util.concurrent.Executor

class ExecutorProviderFactory(
        val kind: Int
) : ProviderFactory {

    companion object {
        val executorOne = ExecutorProviderFactory(0)
        val executorTwo = ExecutorProviderFactory(1)
        val executorThree = ExecutorProviderFactory(2)
        val executorFour = ExecutorProviderFactory(3)
    }

    /**
     * Kinds 0, 1 and 2 choose ExecutorOne, ExecutorTwo and ExecutorThree; 3 and any other value
     * fall to ExecutorFour. The cast throws if the bound value is not a non-null Executor.
     */
    override fun create(dependencyResolver: DependencyResolver): Any {
        when(kind) {
            0 -> {
                val executor = dependencyResolver[ProviderKey(ExecutorOne::class.java, Executor::class.java)] as Executor
                return ExecutorAdapter(executor)
            }
            1 -> {
                val executor = dependencyResolver[ProviderKey(ExecutorTwo::class.java, Executor::class.java)] as Executor
                return ExecutorAdapter(executor)
            }
            2 -> {
                val executor = dependencyResolver[ProviderKey(ExecutorThree::class.java, Executor::class.java)] as Executor
                return ExecutorAdapter(executor)
            }

            else -> {
                val executor = dependencyResolver[ProviderKey(ExecutorFour::class.java, Executor::class.java)] as Executor
                return ExecutorAdapter(executor)
            }
        }
    }
}
