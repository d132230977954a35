/*
 * Chooses one of two single-argument functions by kind. Kind 0 applies withAutomaticOcrEnabled to
 * Settings, and any other kind checks an Annotation for key "id" and value "boardName".
 */
package ocr.screens

import android.text.Annotation
import com.quaranix.postit.persistence.settings.Settings
import com.quaranix.postit.persistence.settings.withAutomaticOcrEnabled

class LanvaLiaFunction(private val kind: Int) : Function1<@ParameterName(name = "value") Any?, @ParameterName(name = "value") Any?> {
  override operator fun invoke(p1: Any?): Any = when (kind) {
    0 -> (p1 as Settings).withAutomaticOcrEnabled()
    else -> with(p1 as Annotation) {
      key == "id" && value == "boardName"
    }
  }

  companion object {
    /**
     * Shared kind-0 instance, which the onboarding click handler casts to a Settings transform.
     */
    @JvmField
    public val enableAutomaticOcr: LanvaLiaFunction = LanvaLiaFunction(0)
  }
}
