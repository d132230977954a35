package app.archive

import app.json.NullOnErrorFactory
import java.lang.reflect.Type

/**
 * One function object whose body is picked by opcode; both constructors only store the opcode and
 * two captured values, which invoke reads back.
 */
class LambdaDispatcher : (Any?) -> Any? {
    @JvmField
    val opcode: Int
    @JvmField
    val capturedFirst: Any?
    @JvmField
    val capturedSecond: Any?

    constructor(first: ((Any?) -> Any?)?, second: Any?, opcode: Int) {
        this.opcode = opcode
        capturedFirst = first
        capturedSecond = second
    }

    /**
     * Runs the body chosen by opcode.
     */
    override fun invoke(input: Any?): Any? {
        val first = capturedFirst
        val second = capturedSecond
        return when (opcode) {
            // Opcode 14 needs second to be a NullOnErrorFactory, first a Type and input a
            // Throwable; any other kind throws ClassCastException before the delegate runs.
            14 -> {
                val factory = second as NullOnErrorFactory
                val type = first as Type
                val error = input as Throwable
                factory.delegateFactory.invoke(type, error)
                // Whatever the delegate returns, this opcode yields null.
                null
            }
            // The other opcodes wait in LambdaDispatcherRest.
            else -> throw IllegalArgumentException("Opcode $opcode is in LambdaDispatcherRest")
        }
    }

    /**
     * Fills the same fields, but first may be any value rather than a function.
     */
    constructor(second: Any?, opcode: Int, first: Any?) {
        this.opcode = opcode
        capturedSecond = second
        capturedFirst = first
    }
}
