/*
 * Inflates the delete-reason layout and binds its views, in the same (inflater, parent, attach)
 * shape as view-binding inflate functions. The root is always inflated unattached and added to the
 * parent only when asked. Required children are then looked up one at a time, each check nested
 * under the previous one. missingId tracks which view is being sought, so the thrown
 * NullPointerException names the first absent id. The app bar and title are checked for presence
 * but left out of the binding.
 */
package app.account.delete

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Button
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import app.binding2.OptionsScreenBinding
import androidx.viewbinding.ViewBindings
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.MaterialToolbar
import com.quaranix.postit.R

object DeleteReasonInflater : (LayoutInflater, ViewGroup?, Boolean) -> OptionsScreenBinding by inflate@{
        inflater, parent, attachToParent ->
    val root = inflater.inflate(R.layout.fragment_user_profile_delete_reason, parent, false)
    /**
     * parent must be non-null when attachToParent is true, or this throws.
     */
    if (attachToParent) parent!!.addView(root)
    // Id of the required child view that is looked up next, reported if it is missing
    var missingId = R.id.app_bar
    /**
     * Ids are checked in alphabetical order, which matches the order of the binding's constructor
     * arguments after the layout.
     */
    if (ViewBindings.findChildViewById<AppBarLayout>(root, R.id.app_bar) != null) {
        missingId = R.id.continue_button
        val continueButton = ViewBindings.findChildViewById<Button>(root, R.id.continue_button)
        if (continueButton != null) {
            // The root is cast only once the app bar and continue button exist; any root type
            // other than CoordinatorLayout fails with ClassCastException.
            val layout = root as CoordinatorLayout
            missingId = R.id.delete_reason_no_longer_use_it
            val noLongerUseIt = ViewBindings.findChildViewById<RadioButton>(root, R.id.delete_reason_no_longer_use_it)
            if (noLongerUseIt != null) {
                missingId = R.id.delete_reason_other
                val other = ViewBindings.findChildViewById<RadioButton>(root, R.id.delete_reason_other)
                if (other != null) {
                    missingId = R.id.delete_reason_privacy_security_concerns
                    // The three reason buttons and the radio group are each required, even though
                    // only the group decides which one is checked.
                    val privacySecurityConcerns = ViewBindings.findChildViewById<RadioButton>(
                        root,
                        R.id.delete_reason_privacy_security_concerns
                    )
                    if (privacySecurityConcerns != null) {
                        missingId = R.id.delete_reason_radio_group
                        val radioGroup = ViewBindings.findChildViewById<RadioGroup>(root, R.id.delete_reason_radio_group)
                        if (radioGroup != null) {
                            missingId = R.id.delete_reason_switching_platform
                            val switchingPlatform = ViewBindings.findChildViewById<RadioButton>(
                                root,
                                R.id.delete_reason_switching_platform
                            )
                            if (switchingPlatform != null) {
                                missingId = R.id.delete_reason_too_many_accounts
                                val tooManyAccounts = ViewBindings.findChildViewById<RadioButton>(
                                    root,
                                    R.id.delete_reason_too_many_accounts
                                )
                                if (tooManyAccounts != null) {
                                    // Example: if every view up to the too-many-accounts button is
                                    // present but skip_button is absent, missingId is left as
                                    // skip_button and the message names that id.
                                    missingId = R.id.skip_button
                                    val skipButton = ViewBindings.findChildViewById<Button>(root, R.id.skip_button)
                                    if (skipButton != null) {
                                        missingId = R.id.title
                                        if (ViewBindings.findChildViewById<TextView>(root, R.id.title) != null) {
                                            missingId = R.id.toolbar
                                            val toolbar = ViewBindings.findChildViewById<MaterialToolbar>(
                                                root,
                                                R.id.toolbar
                                            )
                                            if (toolbar != null) {
                                                // Only reached when all ten looked-up views exist;
                                                // the title result is not passed on.
                                                return@inflate OptionsScreenBinding(
                                                    layout, continueButton, noLongerUseIt, other,
                                                    privacySecurityConcerns, radioGroup, switchingPlatform,
                                                    tooManyAccounts, skipButton, toolbar
                                                )
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
    /**
     * getResourceName yields the full package:type/entry name of the id that was being sought when
     * the chain fell through.
     */
    val resourceName = root.resources.getResourceName(missingId)
    throw NullPointerException("Missing required view with ID: " + resourceName)
}
