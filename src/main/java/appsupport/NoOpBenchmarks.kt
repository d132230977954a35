/*
 * A benchmark whose start, split and end calls, plain and formatted, all do nothing.
 */
package appsupport

object NoOpBenchmarks : Benchmark() {
    override fun end() {

    }

    override fun split(label: String) {

    }

    override fun splitFormat(format: String, vararg args: Any?) {

    }

    override fun start(label: String) {

    }

    override fun startFormat(format: String, vararg args: Any?) {

    }
}
