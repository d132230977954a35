package app.converters

import app.content.ConstantHolder
import retrofit2.Converter

/**
 * Writes an enum that holds a constant as that constant in URLs, query parameters and headers.
 */
class EnumToStringConverter<T : ConstantHolder> : Converter<T, String> {

    override fun convert(value: T): String = value.constant
}
