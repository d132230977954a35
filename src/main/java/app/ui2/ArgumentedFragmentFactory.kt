/*
 * Adapts a factory that takes an ImageTextConfig into one that takes no arguments. Each
 * createFragment builds a fresh config from the stored text resource ids and hands it to the
 * wrapped factory, and result parsing is passed through unchanged.
 */
package app.ui2

import android.os.Bundle
import androidx.fragment.app.Fragment
import app.fragment.FragmentFactory

class ArgumentedFragmentFactory(
    private val factory: FragmentFactory<ImageTextConfig, out Any?>,
    private val startTextRes: Int,
    private val endTextRes: Int,
): FragmentFactory<Void?, Any?> {
    override fun createFragment(arguments: Void?): Fragment {
        val config = ImageTextConfig().apply {
            // -1 means no resource, so that setter is skipped and the text is left unset.
            if (this@ArgumentedFragmentFactory.startTextRes != -1) {
                setStartTextRes(this@ArgumentedFragmentFactory.startTextRes)
            }
            if (this@ArgumentedFragmentFactory.endTextRes != -1) {
                setEndTextRes(this@ArgumentedFragmentFactory.endTextRes)
            }
        }
        return factory.createFragment(config)
    }

    override fun parseResult(bundle: Bundle): Any? {
        return factory.parseResult(bundle)
    }
}
