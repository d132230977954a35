/*
 * Creates the export-board fragment from board arguments and parses its share result from a
 * Bundle. Both calls go to a generic factory that is built once for ExportBoardFragment when this
 * factory is created.
 */
package app.export3

import android.os.Bundle
import androidx.fragment.app.Fragment
import app.fragment.FragmentFactory
import app.navigation.BoardsArguments
import app.navigation.ShareResult
import app.util.fragmentFactory
import com.quaranix.postit.feature.export.ExportBoardFragment

class ExportBoardFragmentFactory : FragmentFactory<BoardsArguments, ShareResult> {
    private val delegate: FragmentFactory<BoardsArguments, ShareResult> = fragmentFactory(ExportBoardFragment::class.java)

    override fun createFragment(input: BoardsArguments): Fragment {
        return delegate.createFragment(input)
    }

    override fun parseResult(bundle: Bundle): ShareResult {
        return delegate.parseResult(bundle)
    }
}
