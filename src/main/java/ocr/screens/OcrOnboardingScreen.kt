/*
 * Builds the OCR onboarding fragment from an optional capture and reports no result. parseResult
 * passes the bundle to the shared factory, then always returns null.
 */
package ocr.screens

import android.os.Bundle
import androidx.fragment.app.Fragment
import app.content.ParcelableUpdateResult
import app.fragment.FragmentFactory
import app.util.fragmentFactory
import com.quaranix.postit.feature.ocr.OcrOnboardingFragment
import com.quaranix.postit.persistence.settings.SettingsRepository
import kotlinx.coroutines.CoroutineScope

internal class OcrOnboardingScreen(
  private val settingsRepository: SettingsRepository,
  private val applicationScope: CoroutineScope
) : FragmentFactory<ParcelableUpdateResult?, Unit?> {
  private val fragmentScreen = fragmentFactory<ParcelableUpdateResult?, Unit?>(OcrOnboardingFragment::class.java)

  override fun createFragment(input: ParcelableUpdateResult?): Fragment = fragmentScreen.createFragment(input)

  override fun parseResult(bundle: Bundle): Unit? {
    fragmentScreen.parseResult(bundle)
    return null
  }
}
