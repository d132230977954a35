/*
 * Writes the fixed value into a semantics configuration through the delegated property at index 12
 * of SemanticsProperties' list.
 */
package app.compose.lambda

import semantics.SemanticsConfig
import semantics.SemanticsProperties

class SemanticsFlagSetter(
    private val value: Boolean
) : (SemanticsConfig) -> Unit {
    override fun invoke(properties: SemanticsConfig) {
        SemanticsProperties.flagKey.setValue(properties, SemanticsProperties.delegatedProperties[12], value)
    }
}
