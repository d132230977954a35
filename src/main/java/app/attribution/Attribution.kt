package app.attribution

import android.net.Uri
import licenses.License

data class Attribution(val name: String?, val url: Uri?, val copyright: String?, val license: License) {
  companion object {
    /**
     * This entry is shown as the adapter's first row while showFooter is true.
     */
    val DEFAULT = Attribution(
      name = "Bonapputils",
      url = Uri.parse("https://www.studio.example"),
      copyright = "Copyright © 2008–2020, Example Studio. All rights reserved.",
      license = License.DEFAULT
    )
  }
}
