/*
 * Exposes the generated binding's inflate function as a value of the three-argument alias: the
 * inflater, an optional parent and an attach flag.
 */
package app.capture2

import android.view.LayoutInflater
import android.view.ViewGroup
import com.quaranix.postit.feature.capture.databinding.DialogDemoBinding

typealias DialogDemoBindingInflater = Function3<LayoutInflater, ViewGroup?, @JvmSuppressWildcards Boolean, DialogDemoBinding>

val BindingInflater: DialogDemoBindingInflater =
    DialogDemoBinding::inflate
