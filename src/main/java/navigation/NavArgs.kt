package navigation

import android.os.Parcelable
import androidx.fragment.app.Fragment
import app.fragment.requireArgs

/** The input that the fragment's factory put in its arguments (see app.util.fragmentFactory). */
fun navArgs(fragment: Fragment): Parcelable = fragment.requireArgs()
