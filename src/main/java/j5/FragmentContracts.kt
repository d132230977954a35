package j5

import android.os.Bundle
import androidx.fragment.app.Fragment
import app.fragment.FragmentFactory

object FragmentContracts {

    /**
     * The contract of a screen that takes no input and gives no result: a new instance of
     * [fragmentClass] (through its no-argument constructor) for any input; results read as null.
     */
    fun fragmentContract(fragmentClass: Class<out Fragment>): FragmentFactory<Any?, Unit?> =
        object : FragmentFactory<Any?, Unit?> {
            override fun createFragment(input: Any?): Fragment = fragmentClass.getDeclaredConstructor().newInstance()

            override fun parseResult(bundle: Bundle): Unit? = null
        }
}
