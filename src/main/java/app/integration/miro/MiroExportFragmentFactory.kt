/*
 * Adapts a generic fragment factory for MiroExportFragment to the FragmentFactory contract, taking
 * OCR arguments in and giving an export status out.
 */
package app.integration.miro

import android.os.Bundle
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import com.quaranix.postit.feature.miro.export.MiroExportFragment
import app.fragment.FragmentFactory
import app.util.fragmentFactory
import kotlinx.coroutines.CoroutineScope
import app.navigation.ExportStatus
import app.navigation.OcrArguments2

class MiroExportFragmentFactory(
    val applicationScope: CoroutineScope
) : FragmentFactory<OcrArguments2, ExportStatus>
{
    private val exportFragmentFactory = fragmentFactory<OcrArguments2, ExportStatus?>(MiroExportFragment::class.java)

    override fun createFragment(input: OcrArguments2): Fragment {
        // The created fragment must be a DialogFragment; otherwise the cast throws.
        return exportFragmentFactory.createFragment(input) as DialogFragment
    }

    override fun parseResult(bundle: Bundle): ExportStatus {
        // The delegate's result may be null, but this contract returns a non-null status, so a
        // null result throws here.
        return exportFragmentFactory.parseResult(bundle) as ExportStatus
    }
}
