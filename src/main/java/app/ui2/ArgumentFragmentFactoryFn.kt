/*
 * Function object that wraps a fragment factory in an ArgumentedFragmentFactory carrying the given
 * start and end text resource ids.
 */
package app.ui2

import app.fragment.FragmentFactory

class ArgumentFragmentFactoryFn(
    private val startTextRes: Int,
    private val endTextRes: Int,
): Function1<FragmentFactory<ImageTextConfig, out Any?>, ArgumentedFragmentFactory> {
    override fun invoke(factory: FragmentFactory<ImageTextConfig, out Any?>) =
        ArgumentedFragmentFactory(factory, startTextRes, endTextRes)
}
