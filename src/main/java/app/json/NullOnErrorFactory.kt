package app.json

import an.p_2
import app.archive.LambdaDispatcher
import com.quaranix.postit.common.moshi.NullOnError
import java.lang.reflect.Type
import rl.d0_2
import rl.i0_2
import rl.j_2
import rl.k_2

class NullOnErrorFactory(
  private val delegateFactory: p_2<Any?, Any?, Any?>
) : j_2 {
  companion object

  override fun create(type: Type, annotations: Set<Annotation>, moshi: d0_2): k_2<*>? {
    // Returns null unless NullOnError is present; the remaining annotations select the delegate,
    // so this factory is not picked again for the same type.
    val delegateAnnotations = i0_2.i(annotations, NullOnError::class.java) ?: return null
    val delegate: k_2<Any> = moshi.c(type, delegateAnnotations, null)
    return WrappingJsonAdapter<Any?>(delegate, LambdaDispatcher(this, 14, type), 0)
  }
}
