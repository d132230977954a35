/*
 * Wraps FragmentWhatsNewBinding.inflate as a function object. The shared INSTANCE can be passed
 * wherever a (LayoutInflater, ViewGroup?, Boolean) -> binding function is expected.
 */
package app.whatsnew

import android.view.LayoutInflater
import android.view.ViewGroup
import com.quaranix.postit.feature.whatsnew.databinding.FragmentWhatsNewBinding

class WhatsNewBindingInflater : (
    LayoutInflater,
    ViewGroup?,
    Boolean
) -> FragmentWhatsNewBinding {
    override fun invoke(
        layoutInflater: LayoutInflater,
        parent: ViewGroup?,
        attachToParent: Boolean
    ): FragmentWhatsNewBinding {
        return FragmentWhatsNewBinding.inflate(layoutInflater, parent, attachToParent)
    }

    companion object {
        val INSTANCE = WhatsNewBindingInflater()
    }
}
