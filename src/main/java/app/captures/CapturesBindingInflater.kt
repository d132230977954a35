/*
 * Acts as a function value that inflates FragmentCapturesBinding, so callers expecting an
 * (inflater, parent, attach) factory can share the single INSTANCE.
 */
package app.captures

import android.view.LayoutInflater
import android.view.ViewGroup
import com.quaranix.postit.feature.captures.databinding.FragmentCapturesBinding

class CapturesBindingInflater(arity: Int, owner: Class<*>, name: String, signature: String, flags: Int) :
  (LayoutInflater, ViewGroup?, Boolean) -> FragmentCapturesBinding {

  /**
   * Passes all three arguments straight to the generated binding's inflate, so attachToParent
   * alone decides whether the view is added to parent.
   */
  public override operator fun invoke(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentCapturesBinding {
    return FragmentCapturesBinding.inflate(inflater, parent, attachToParent)
  }

  companion object {
    @JvmField
    val INSTANCE = CapturesBindingInflater(
      3,
      FragmentCapturesBinding::class.java,
      "inflate",
      "inflate(Landroid/view/LayoutInflater;Landroid/view/ViewGroup;Z)Lcom/quaranix/postit/feature/captures/databinding/FragmentCapturesBinding;",
      0
    )
  }
}
