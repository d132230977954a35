package progressbackground

import android.graphics.drawable.Drawable
import android.graphics.drawable.DrawableWrapper

/**
 * The background a ProgressButton installs around its real background, whose bounds it shrinks
 * while loading; invalidations of the inner drawable pass through it.
 */
class BackgroundWrapper(drawable: Drawable) : DrawableWrapper(drawable)
