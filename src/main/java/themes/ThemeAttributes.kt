package themes

import android.content.Context
import app.shape.MathUtils

/** The colour the context's theme gives to the attribute [attr]. */
fun Context.colorFromAttribute(attr: Int): Int = MathUtils.getThemeColor(this, attr)
