package fragmentext

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.fragment.FragmentFactory
import app.fragment.FragmentHost

/**
 * [host] bound to the one [config] it shows: show() needs no argument, dismiss and the result
 * stay [host]'s.
 */
fun asDialog(host: FragmentHost, config: Any?): FragmentHost = object : FragmentHost {
    override val fragmentFactory: FragmentFactory<Any?, *> = object : FragmentFactory<Any?, Any?> {
        override fun createFragment(input: Any?): Fragment = host.fragmentFactory.createFragment(config)
        override fun parseResult(bundle: Bundle): Any? = host.fragmentFactory.parseResult(bundle)
    }
    override val fragmentManager: FragmentManager get() = host.fragmentManager
    override val tag: String get() = host.tag
}
