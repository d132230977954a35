/*
 * Gives Retrofit a string converter for enum types that implement ConstantHolder, which it uses
 * when they appear as query, path or header parameters.
 */
package app.network2

import app.content.ConstantHolder
import app.converters.EnumToStringConverter
import retrofit2.Converter
import retrofit2.Retrofit
import java.lang.reflect.Type

internal object EnumStringConverterFactory : Converter.Factory() {

    override fun stringConverter(
        type: Type, annotations: Array<Annotation>, retrofit: Retrofit
    ): Converter<*, String>? {
        (type as? Class<*>)?.let { cls ->
            if (cls.isEnum && ConstantHolder::class.java.isAssignableFrom(cls)) {
                return EnumToStringConverter<ConstantHolder>()
            }
        }
        // For every other type, Retrofit falls back to its default toString conversion.
        return null
    }
}
