/*
 * Builds adapters for types annotated with NullOnError. It resolves the adapter Moshi would use
 * without that annotation and wraps it in a WrappingJsonAdapter.
 */
package app.json

import app.archive.LambdaDispatcher
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.quaranix.postit.common.moshi.NullOnError
import app.trello.export.TeamFunction
import java.lang.reflect.Type

class NullOnErrorFactory(
  val delegateFactory: Function2<Any?, Any?, Any?>
) : JsonAdapter.Factory {
  companion object {
    /** Reads a failing value as null and drops the error. */
    @JvmField
    val FACTORY = NullOnErrorFactory(TeamFunction(9))
  }

  override fun create(type: Type, annotations: MutableSet<out Annotation>, moshi: Moshi): JsonAdapter<*>? {
    // nextAnnotations returns null when NullOnError is absent, so unannotated requests fall
    // through to other factories. Otherwise it yields the remaining annotations for the delegate
    // lookup.
    val delegateAnnotations = Types.nextAnnotations(annotations, NullOnError::class.java) ?: return null
    val delegate: JsonAdapter<Any> = moshi.adapter(type, delegateAnnotations, null)
    return WrappingJsonAdapter(delegate, LambdaDispatcher(this, 14, type), 0)
  }
}
