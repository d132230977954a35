/*
 * Adapts the generic fragmentFactory for LucidExportFragment to the FragmentFactory interface,
 * passing fragment creation from OcrArguments and result parsing from a Bundle straight through.
 */
package app.imagecache

import android.os.Bundle
import androidx.fragment.app.Fragment
import app.fragment.FragmentFactory
import app.navigation.ExportResult
import app.navigation.OcrArguments
import app.util.fragmentFactory
import com.quaranix.postit.feature.lucid.export.LucidExportFragment
import kotlinx.coroutines.CoroutineScope

class LucidExportFragmentFactory constructor(val applicationScope: CoroutineScope) :
    FragmentFactory<OcrArguments, ExportResult> {
    /**
     * Built once per factory and shared by both methods.
     */
    val exportFactory = fragmentFactory<OcrArguments, ExportResult>(LucidExportFragment::class.java)
    override fun createFragment(input: OcrArguments): Fragment {
        return exportFactory.createFragment(input)
    }

    override fun parseResult(bundle: Bundle): ExportResult {
        return exportFactory.parseResult(bundle)
    }
}
