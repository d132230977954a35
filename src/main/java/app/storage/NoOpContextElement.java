package app.storage;

import an.p_2;

import j5.r_2;

/**
 * Coroutine context element that is its own key, so one shared instance stands for it.
 */
public final class NoOpContextElement implements qm.h_2, qm.i_2 {
  public static final NoOpContextElement INSTANCE;

  static {
    INSTANCE = new NoOpContextElement();
  }

  @Override
  public final qm.j_2 M(qm.j_2 arg1) {
    return r_2.A(this, arg1);
  }

  @Override
  public final qm.h_2 Q(qm.i_2 arg2) {
    return r_2.q(this, arg2);
  }

  @Override
  public final qm.j_2 g0(qm.i_2 arg2) {
    return r_2.y(this, arg2);
  }

  @Override
  public final qm.i_2 getKey() {
    // Being its own key, lookup by this instance finds it.
    return this;
  }

  @Override
  public final Object r(p_2 arg1, Object arg2) {
    // Folding passes this element to the operation once.
    return arg1.invoke(arg2, this);
  }
}
