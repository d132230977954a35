package app.sync

import app.update.InAppUpdate

// Function object whose result is selected by [caseIndex] and computed from [arg].
class ResultSupplier(val caseIndex: Int, val arg: Any?) : () -> Any? {
    /**
     * Each branch casts arg to the type it expects, so a mismatched arg fails with
     * ClassCastException when invoked rather than at construction.
     */
    override fun invoke(): Any? {
        when (caseIndex) {
            8 -> {
                val update = arg as InAppUpdate
                update.manager.completeUpdate()
                return Unit
            }
            // The other cases wait in ResultSupplierRest.
            else -> throw IllegalArgumentException("Case $caseIndex is in ResultSupplierRest")
        }
    }
}
