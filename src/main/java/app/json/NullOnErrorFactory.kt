package app.json

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import an.p_2
import app.archive.LambdaDispatcher
import com.quaranix.postit.common.moshi.NullOnError
import java.lang.reflect.Type

class NullOnErrorFactory(
  private val delegateFactory: p_2<Any?, Any?, Any?>
) : JsonAdapter.Factory {
  companion object

  override fun create(type: Type, annotations: Set<Annotation>, moshi: Moshi): JsonAdapter<*>? {
    // Returns null unless NullOnError is present; the remaining annotations select the delegate,
    // so this factory is not picked again for the same type.
    val delegateAnnotations = Types.nextAnnotations(annotations, NullOnError::class.java) ?: return null
    val delegate: JsonAdapter<Any> = moshi.adapter(type, delegateAnnotations, null)
    return WrappingJsonAdapter<Any?>(delegate, LambdaDispatcher(this, 14, type), 0)
  }
}
