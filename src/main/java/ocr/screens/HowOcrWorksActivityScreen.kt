/*
 * Exposes the OCR explainer in two ways. One is an activity-result contract that starts
 * HowOcrWorksActivity, and the other is a fragment factory that builds HowOcrWorksFragment.
 * Neither path yields a value.
 */
package ocr.screens

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContract
import androidx.fragment.app.Fragment
import app.fragment.FragmentFactory
import app.util.fragmentFactory
import com.quaranix.postit.feature.ocr.HowOcrWorksActivity
import com.quaranix.postit.feature.ocr.HowOcrWorksFragment

internal class HowOcrWorksActivityScreen : ActivityResultContract<Void?, Unit?>(), FragmentFactory<Void?, Unit?> {
  private val fragmentScreen = fragmentFactory<Void?, Unit?>(HowOcrWorksFragment::class.java)
  override fun createFragment(input: Void?): Fragment = fragmentScreen.createFragment(input)

  override fun createIntent(context: Context, input: Void?): Intent =
    Intent(context, HowOcrWorksActivity::class.java)

  /**
   * Any result delivered through the activity path throws, so callers launching it must not rely
   * on a callback value.
   */
  override fun parseResult(resultCode: Int, intent: Intent?): Unit? =
    throw UnsupportedOperationException("This activity produces no result")

  /**
   * The bundle is still handed to the shared factory, and then null is returned in its place.
   */
  override fun parseResult(bundle: Bundle): Unit? {
    fragmentScreen.parseResult(bundle)
    return null
  }
}
