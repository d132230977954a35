package navigation

import android.os.Parcelable
import androidx.fragment.app.Fragment
import app.util.NAV_ARGS_KEY

/** The input that the fragment's factory put in its arguments (see app.util.fragmentFactory). */
fun navArgs(fragment: Fragment): Parcelable? = fragment.requireArguments().getParcelable(NAV_ARGS_KEY)
