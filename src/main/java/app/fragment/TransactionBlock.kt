/*
 * Provides a function-typed transaction callback that carries an integer target; the companion
 * holds four shared instances with targets 0 through 3.
 */
package app.fragment

import androidx.fragment.app.FragmentTransaction

class TransactionBlock(private val target: Int) : (FragmentTransaction) -> Unit {

    // Leaves the transaction unchanged.
    override fun invoke(transaction: FragmentTransaction) {
    }

    companion object {

        val FIRST = TransactionBlock(0)
        val SECOND = TransactionBlock(1)
        val THIRD = TransactionBlock(2)
        val FOURTH = TransactionBlock(3)
    }
}
