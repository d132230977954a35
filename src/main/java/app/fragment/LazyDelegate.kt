package app.fragment

import androidx.fragment.app.a_2
import androidx.fragment.app.z0_2

class LazyDelegate(private val delegate: BaseActivity, private val block: (a_2) -> Unit) : BaseActivity {

    /**
     * NONE skips locking, so first access must not race across threads; the wrapper is built once.
     */
    private val lazyValue: Lazy<BoardUuid> = lazy(LazyThreadSafetyMode.NONE) {
        BoardUuid(delegate.boardUuid(), block)
    }

    override fun boardUuid(): BoardUuid = lazyValue.value

    override fun primaryLabel(): String = delegate.primaryLabel()

    override fun run(): Unit = delegate.run()

    override fun secondaryLabel(): String = delegate.secondaryLabel()

    override fun fragmentPart(): z0_2 = delegate.fragmentPart()

}
