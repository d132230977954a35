/*
 * Inflates the library's empty-state layout with the app theme and builds its LayoutBinding by
 * hand, then checks that the logo's clickability follows its alpha once a listener is set.
 */
package ui

import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import com.quaranix.postit.R
import com.quaranix.postit.common.ui.ArrowView
import com.quaranix.postit.common.ui.ClickableLogoView
import com.quaranix.postit.feature.library.ScrollingBoardsView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LibraryEmptyStateTest {

    /** The library's empty state binds its boards view and arrow; its logo takes taps only while it has a listener and is fully opaque. */
    @Test
    fun emptyStateLogoTakesTapsOnlyWhenOpaque() {
        // The layout's views are themed, so they are inflated through a wrapper carrying the app
        // theme.
        val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_PostIt)
        val root = LayoutInflater.from(context).inflate(R.layout.library_empty_state, null) as ScrollingBoardsView
        val logo = root.findViewById<ClickableLogoView>(R.id.logo)
        // The layout root is passed as both the first and the last argument.
        val binding = LayoutBinding(root, root.findViewById<ArrowView>(R.id.arrow_bottom), logo, root)
        assertSame(root, binding.root)

        logo.setOnClickListener { }
        logo.alpha = 0.5f
        // At half alpha the logo refuses taps even though it has a listener.
        assertEquals(false, logo.isClickable)
        logo.alpha = 1f
        assertEquals(true, logo.isClickable)
    }
}
