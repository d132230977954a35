/*
 * Stores the account intro's scroll root and its continue and skip buttons exactly as passed in,
 * so the views are found and checked before construction, and getRoot returns that scroll view.
 */
package com.quaranix.postit.feature.settings.userprofile.databinding

import android.widget.Button
import android.widget.ScrollView
import androidx.viewbinding.ViewBinding
import com.quaranix.postit.common.ui.progressbutton.ProgressButton

/** The account intro's views (fragment_account_intro), as app.settings.accountintro.FragmentAccountIntroBindingInflater finds them. */
class FragmentAccountIntroBinding(
    private val rootView: ScrollView,
    val continueButton: ProgressButton,
    val skipButton: Button,
) : ViewBinding {
    override fun getRoot(): ScrollView = rootView
}
