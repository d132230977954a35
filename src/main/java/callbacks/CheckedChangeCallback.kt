package callbacks

/** Told when a switch's checked state changes (IconSwitch's listener). */
fun interface CheckedChangeCallback {
    fun onCheckedChanged(checked: Boolean)
}
