package app.ui2

/** One axis ([axis]: 0 the first, 1 the second spring of [springs]) of a two-spring animation: each frame runs [callback]. */
class AxisUpdateListener(private val callback: Function1<Any?, Unit>, private val axis: Int, private val springs: DualSpringAnimator) {
    fun onUpdate(animator: SpringAnimator, value: Float) {
        callback(value)
    }
}
