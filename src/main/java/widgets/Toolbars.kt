package widgets

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

/**
 * Makes [toolbar] the activity's action bar with an up button that goes back; the screen shows its
 * own title view, so the bar's title is hidden.
 */
fun AppCompatActivity.setUpToolbar(toolbar: Toolbar) {
    setSupportActionBar(toolbar)
    supportActionBar?.apply {
        setDisplayHomeAsUpEnabled(true)
        setDisplayShowTitleEnabled(false)
    }
    toolbar.setNavigationOnClickListener { onBackPressedDispatcher.onBackPressed() }
}
