package app.export3

import android.os.Bundle
import androidx.fragment.app.Fragment
import app.flow.BitmapFlowBuilder
import app.fragment.FragmentFactory
import app.navigation.BoardsArguments
import app.navigation.BoardsResult
import com.quaranix.postit.feature.export.ExportBoardFragment

class ExportBoardFragmentFactory : FragmentFactory<BoardsArguments, BoardsResult> {
    /**
     * All creation and result parsing is forwarded to a delegate built for ExportBoardFragment, so
     * this factory adds no behaviour of its own.
     */
    private val delegate: FragmentFactory<BoardsArguments, BoardsResult> = BitmapFlowBuilder.forFragment(ExportBoardFragment::class.java)

    override fun createFragment(input: BoardsArguments): Fragment {
        return delegate.createFragment(input)
    }

    override fun parseResult(bundle: Bundle): BoardsResult {
        return delegate.parseResult(bundle)
    }
}
