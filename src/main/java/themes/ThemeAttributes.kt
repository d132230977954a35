package themes

import android.content.Context
import android.util.TypedValue
import app.shape.MathUtils

/** The colour the context's theme gives to the attribute [attr]. */
fun Context.colorFromAttribute(attr: Int): Int = MathUtils.getThemeColor(this, attr)

/** The value the context's theme gives to the attribute [attr] (a colour or a resource). */
fun Context.resolveAttribute(attr: Int): TypedValue = TypedValue().also { theme.resolveAttribute(attr, it, true) }

/** The fraction the context's theme gives to the attribute [attr] (such as android.R.attr.disabledAlpha). */
fun Context.getFloatAttribute(attr: Int): Float = resolveAttribute(attr).float
