package app.fragment

import androidx.fragment.app.a_2

class TransactionBlock(private val target: Int) : (a_2) -> Unit {

    // Leaves the transaction unchanged.
    override fun invoke(transaction: a_2) {
    }

    /**
     * All four instances do nothing when invoked; they differ only in target.
     */
    companion object {

        val FIRST = TransactionBlock(0)
        val SECOND = TransactionBlock(1)
        val THIRD = TransactionBlock(2)
        val FOURTH = TransactionBlock(3)
    }
}
