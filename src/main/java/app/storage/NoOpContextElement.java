/*
 * Coroutine context element that serves as its own key and is reached through INSTANCE. plus, get
 * and minusKey use the Element defaults: get returns this only for this key, and minusKey with
 * this key leaves an empty context.
 */
package app.storage;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function2;

public final class NoOpContextElement implements CoroutineContext.Element, CoroutineContext.Key<NoOpContextElement> {
  public static final NoOpContextElement INSTANCE;

  static {
    INSTANCE = new NoOpContextElement();
  }

  @Override
  public final CoroutineContext plus(CoroutineContext context) {
    return CoroutineContext.Element.DefaultImpls.plus(this, context);
  }

  @Override
  public final <E extends CoroutineContext.Element> E get(CoroutineContext.Key<E> key) {
    return CoroutineContext.Element.DefaultImpls.get(this, key);
  }

  @Override
  public final CoroutineContext minusKey(CoroutineContext.Key<?> key) {
    return CoroutineContext.Element.DefaultImpls.minusKey(this, key);
  }

  @Override
  public final CoroutineContext.Key<?> getKey() {
    return this;
  }

  /**
   * Applies the operation once to the initial value and this element, since a lone element is a
   * one-entry context.
   */
  @Override
  public final <R> R fold(R initial, Function2<? super R, ? super CoroutineContext.Element, ? extends R> operation) {
    return operation.invoke(initial, this);
  }
}
