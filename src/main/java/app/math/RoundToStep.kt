package app.math

import app.support.AppUtils

/** This value rounded to the nearest multiple of [step]. */
fun Float.roundToStep(step: Float): Float = AppUtils.roundToStep(this, step)
