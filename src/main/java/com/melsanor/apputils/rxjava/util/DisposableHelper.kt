/*
 * Forwards a, c and g to a swappable a_2 delegate: i(owner) installs a fresh one and l(owner)
 * calls b() on the current one.
 */
package com.melsanor.apputils.rxjava.util

import s.q.c
import s.q.q_2
import w.b.k.a_2
import w.b.k.b_2

/**
 * Helper to simply manage the lifecycles of [Disposable][b_2] objects.
 */
class DisposableHelper : c, w.b.n.a.a_2 {
    private var delegate: a_2 = EMPTY

    override fun a(disposable: b_2?): Boolean = delegate.a(disposable)

    override fun c(disposable: b_2?): Boolean = delegate.c(disposable)

    override fun g(disposable: b_2?): Boolean = delegate.g(disposable)

    override fun i(owner: q_2) {
        delegate = a_2()
    }

    override fun l(owner: q_2) {
        delegate.b()
    }

    companion object {
        /**
         * Until i runs, calls reach this shared instance, whose b() already ran.
         */
        private val EMPTY = a_2().also { it.b() }
    }
}
