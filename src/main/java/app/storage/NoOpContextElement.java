package app.storage;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function2;

/**
 * Coroutine context element that is its own key, so one shared instance stands for it.
 */
public final class NoOpContextElement implements CoroutineContext.Element, CoroutineContext.Key<NoOpContextElement> {
  public static final NoOpContextElement INSTANCE;

  static {
    INSTANCE = new NoOpContextElement();
  }

  @Override
  public final CoroutineContext plus(CoroutineContext arg1) {
    return CoroutineContext.Element.DefaultImpls.plus(this, arg1);
  }

  @Override
  public final <E extends CoroutineContext.Element> E get(CoroutineContext.Key<E> arg2) {
    return CoroutineContext.Element.DefaultImpls.get(this, arg2);
  }

  @Override
  public final CoroutineContext minusKey(CoroutineContext.Key<?> arg2) {
    return CoroutineContext.Element.DefaultImpls.minusKey(this, arg2);
  }

  @Override
  public final CoroutineContext.Key<?> getKey() {
    // Being its own key, lookup by this instance finds it.
    return this;
  }

  @Override
  public final <R> R fold(R arg2, Function2<? super R, ? super CoroutineContext.Element, ? extends R> arg1) {
    // Folding passes this element to the operation once.
    return arg1.invoke(arg2, this);
  }
}
