/*
 * Each kind runs the same steps: it converts the argument to an int index and reads that element,
 * then returns null. A non-numeric argument throws ClassCastException, and an index outside the
 * list throws IndexOutOfBoundsException.
 */
package app.debugmenu

class ListElementAccessor(private val kind: Int, private val items: List<*>) :
    Function1<Any?, Any?> {
    override fun invoke(value: Any?): Any? {
        when (this.kind) {
            0 -> {
                val intValue = (value as Number).toInt()
                this.items[intValue]
            }
            1 -> {
                val intValue = (value as Number).toInt()
                this.items[intValue]
            }
            else -> {
                val intValue = (value as Number).toInt()
                this.items[intValue]
            }
        }
        return null
    }
}
