package appsupport

/** Times a piece of work: start, optional splits, end. */
abstract class Benchmark {
    abstract fun end()

    abstract fun split(label: String)

    abstract fun splitFormat(format: String, vararg args: Any?)

    abstract fun start(label: String)

    abstract fun startFormat(format: String, vararg args: Any?)
}
