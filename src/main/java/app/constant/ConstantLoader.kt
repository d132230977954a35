/*
 * Two lookups that fetch a constant by key from a context's field or property constants.
 */
package app.constant

private typealias ConstantLookup = ConstantContext.(ConstantKey) -> Constant?

internal object ConstantLoader {
    val fieldValues: ConstantLookup = { fieldConstants[it] }
    val propertyValues: ConstantLookup = { propertyConstants[it] }
}
