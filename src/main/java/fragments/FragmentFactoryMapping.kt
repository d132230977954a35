package fragments

import android.os.Bundle
import androidx.fragment.app.Fragment
import app.fragment.FragmentFactory

/** The same fragments, built from an input of another type that [transform] turns into theirs. */
fun <I, J, O> FragmentFactory<J, O>.mapInput(transform: (I) -> J): FragmentFactory<I, O> {
    val factory = this
    return object : FragmentFactory<I, O> {
        override fun createFragment(input: I): Fragment = factory.createFragment(transform(input))

        override fun parseResult(bundle: Bundle): O = factory.parseResult(bundle)
    }
}

/** The same fragments, their result read as [transform] turns it (a result set is never null). */
fun <I, O : Any, R> FragmentFactory<I, O?>.mapResult(transform: (O) -> R): FragmentFactory<I, R> {
    val factory = this
    return object : FragmentFactory<I, R> {
        override fun createFragment(input: I): Fragment = factory.createFragment(input)

        override fun parseResult(bundle: Bundle): R = transform(factory.parseResult(bundle)!!)
    }
}
