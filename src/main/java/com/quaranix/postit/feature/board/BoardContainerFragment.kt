package com.quaranix.postit.feature.board

import android.os.Bundle
import android.view.View
import androidx.core.graphics.Insets
import androidx.fragment.app.Fragment
import com.quaranix.postit.R
import com.quaranix.postit.common.ui.contracts.BoardContract
import com.quaranix.postit.feature.board.databinding.FragmentBoardContainerBinding

/**
 * The board screen's container: it hosts BoardFragment, with the same arguments, under its top bar
 * (the board bar, or the inbox bar for the inbox). Hilt_BoardContainerFragment and
 * app/board4/BoardContainerHandler show the rest it hosts (captures view, share, overflow actions),
 * which is not in the build yet.
 */
class BoardContainerFragment : Fragment(R.layout.fragment_board_container), BoardContract.ParentFragment {

    val binding: FragmentBoardContainerBinding
        get() = FragmentBoardContainerBinding.bind(requireView())

    /** The board keeps clear of the container's top bar. */
    override val insets: Insets
        get() {
            val bar = if (binding.inboxBar.visibility == View.VISIBLE) binding.inboxBar else binding.boardBar
            return Insets.of(0, bar.bottom, 0, 0)
        }

    override fun onEditorTransition() {}

    override fun shouldShowProgressBar(show: Boolean) {
        binding.progressBar.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (savedInstanceState == null) {
            val board = BoardFragment()
            board.arguments = arguments
            childFragmentManager.beginTransaction().replace(R.id.child_fragment_container, board).commitNow()
        }
    }

    /** The top bars lift off the board while board content scrolls under them. */
    fun updateSwitchElevation(elevated: Boolean) {
        val elevation = if (elevated) resources.displayMetrics.density * 4f else 0f
        binding.boardBar.elevation = elevation
        binding.inboxBar.elevation = elevation
    }
}
