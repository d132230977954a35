/*
 * A constant type for arrays, holding the type of their elements.
 */
package app.constant

internal class ArrayElementType(val elementType: ConstantType) : ConstantType()
