package fragments

import androidx.fragment.app.Fragment
import com.melsanor.apputils.appcompat.ui.BundleValueCodec
import kotlin.properties.ReadWriteProperty

/** A fragment's flag kept in its saved instance state (BundleValueCodec's boolean kind): false until set. */
fun lifecycleInstanceState(): ReadWriteProperty<Fragment, Boolean> = BundleValueCodec(2) { false }
