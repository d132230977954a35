package app.cards.query

import app.loading.Loader
import app.model.EmptyResult
import app.proto.TypeProto
import org.jetbrains.kotlin.name.ClassId

/**
 * Mode 0 counts the arguments of a type proto; mode 1 maps any class id to [EmptyResult.NONE].
 */
class MemberCountFunction : (Any?) -> Any? {
    /**
     * Only the constructor sets mode: the no-argument one gives 0 and the Loader one gives 1.
     */
    val mode: Int

    constructor() {
        mode = 0
    }

    constructor(loader: Loader) {
        mode = 1
    }

    override fun invoke(value: Any?): Any? {
        return when (mode) {
            0 -> {
                val type = value as TypeProto
                type.arguments.size
            }

            else -> {
                // A value that is not a ClassId throws here. Otherwise the result is always
                // EmptyResult.NONE.
                value as ClassId
                EmptyResult.NONE
            }
        }
    }

    companion object {
        @JvmField
        val INSTANCE = MemberCountFunction()
    }
}
