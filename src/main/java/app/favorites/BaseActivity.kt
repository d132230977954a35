package app.favorites

import androidx.appcompat.app.AppCompatActivity

/** The base of the app's dialog-like screens that set their own content view (the favourites widget's config). */
abstract class BaseActivity : AppCompatActivity()
