/*
 * Loads resources by id. Drawables may come back null, while a missing font throws from the
 * not-null assertion.
 */
package app.util

import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.res.ResourcesCompat

fun Context.loadDrawable(id: Int): Drawable? = AppCompatResources.getDrawable(this, id)

fun Context.loadTypeface(id: Int): Typeface = ResourcesCompat.getFont(this, id)!!
