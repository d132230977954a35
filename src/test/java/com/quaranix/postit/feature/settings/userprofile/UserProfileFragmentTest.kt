package com.quaranix.postit.feature.settings.userprofile

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import androidx.core.view.children
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import javax.imageio.ImageIO
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import app.account.delete.DeleteStep
import app.di.AppComponent
import com.canhub.cropper.CropImage
import java.io.File
import app.net.auth.IdentityApiConfig
import app.ui2.FragmentContainerActivity
import com.quaranix.postit.R
import com.quaranix.postit.feature.settings.main.MainSettingsFragment
import com.quaranix.postit.feature.settings.userprofile.delete.AccountDeleteFragment
import com.quaranix.postit.feature.settings.row
import com.quaranix.postit.feature.settings.signInThroughTheServer
import com.quaranix.postit.idleUntil
import dagger.hilt.internal.GeneratedComponentManager
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import stubs.identity.IdentityServer

@RunWith(RobolectricTestRunner::class)
class UserProfileFragmentTest {

    class ScreenActivity : FragmentContainerActivity(MainSettingsFragment::class.java)

    private val component get() = (RuntimeEnvironment.getApplication() as GeneratedComponentManager<*>).generatedComponent() as AppComponent
    private val accounts get() = component.accountsRepositoryProvider.get()
    private val server = IdentityServer()
    private lateinit var screen: ActivityController<ScreenActivity>

    @Before
    fun pointAtTheServer() {
        System.setProperty(IdentityApiConfig.BASE_URL_PROPERTY, server.baseUrl)
    }

    @After
    fun signOut() {
        runBlocking { accounts.updateIdentityAccount { null } }
        System.clearProperty(IdentityApiConfig.BASE_URL_PROPERTY)
        server.close()
    }

    /** From the settings home: new names reach the account server and the store; logging out ends the session and closes the profile. */
    @Test
    fun namesAreSavedAndLoggingOutEndsTheSession() {
        val profile = signedInProfile()
        profile.requireView().findViewById<EditText>(R.id.first_name_edit).setText("Augusta")
        profile.requireView().findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.action_done, 0)
        idleUntil { runBlocking { accounts.awaitCurrent().identity }?.user?.givenName == "Augusta" }
        assertEquals("Augusta", server.givenName)

        val refreshToken = runBlocking { accounts.awaitCurrent().identity!!.refreshToken }
        profile.requireView().findViewById<View>(R.id.sign_out_button).performClick()
        dialog(profile, "dialog:logOut").getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleUntil { runBlocking { accounts.awaitCurrent().identity } == null }
        assertTrue(refreshToken in server.revokedTokens)
        idleUntil { profile.isRemoving || !profile.isAdded }
    }

    /** The avatar: the profile shows the account's avatar; removing it from the avatar's actions removes it on the account server. */
    @Test
    fun removingTheAvatarRemovesItOnTheServer() {
        server.avatar = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", it) }.toByteArray()
        val profile = signedInProfile()
        idleUntil { profile.requireView().findViewById<ImageView>(R.id.avatar).drawable is BitmapDrawable }
        avatarAction(profile, R.id.action_remove)
        idleUntil { server.avatar == null }
    }

    /** The avatar: a photo taken and cropped (the cropper's answer) is uploaded to the account server. */
    @Test
    fun croppedPhotoIsUploadedAsTheAvatar() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val profile = signedInProfile()
        // the sign-in's browser had covered the screen (the activity takes one launch at a time until it pauses)
        screen.pause().resume()
        avatarAction(profile, R.id.action_photo)
        val activity = shadowOf(profile.requireActivity())
        idleUntil { activity.peekNextStartedActivityForResult() != null }
        val picture = File(app.cacheDir, "photo.png").apply { writeBytes(byteArrayOf(7, 8, 9)) }
        activity.receiveResult(activity.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent()
            .putExtra("CROP_IMAGE_EXTRA_RESULT", CropImage.ActivityResult(null, Uri.fromFile(picture), null, FloatArray(8), Rect(), 0, Rect(), 1)))
        idleUntil { server.avatar?.toList() == listOf<Byte>(7, 8, 9) }
    }

    /** Opens the avatar's actions from [profile] and takes the action [id]. */
    private fun avatarAction(profile: Fragment, id: Int) {
        profile.requireView().findViewById<View>(R.id.avatar_container).performClick()
        lateinit var sheet: DialogFragment
        idleUntil { (profile.childFragmentManager.findFragmentByTag("board-actions") as DialogFragment?)?.also { sheet = it }?.dialog != null }
        sheet.requireDialog().findViewById<View>(id).performClick()
    }

    /** A changed password reaches the account server and signs the user out. */
    @Test
    fun changedPasswordSignsOut() {
        val password = passwordScreen(signedInProfile())
        // The screen is added over the profile, which it covers.
        assertNotNull(password.requireView().background)
        enterPasswords(password, server.password, "Engine#1833")
        idleUntil { runBlocking { accounts.awaitCurrent().identity } == null }
        assertEquals("Engine#1833", server.password)
    }

    /** A current password the server refuses says so and keeps the user signed in. */
    @Test
    fun wrongCurrentPasswordKeepsTheUserSignedIn() {
        val password = passwordScreen(signedInProfile())
        enterPasswords(password, "not-it", "Engine#1833")
        val message = dialog(password, "dialog:profilePasswordUpdateFailure").findViewById<TextView>(android.R.id.message)
        assertEquals("The current password isn't right. Try again.", message?.text?.toString())
        assertEquals("Analytical#1843", server.password)
        assertTrue(runBlocking { accounts.awaitCurrent().identity } != null)
        // Up leaves the password screen, then the profile.
        val profile = password.parentFragmentManager.fragments.first { it is UserProfileFragment }
        navigateUp(password)
        idleUntil { !password.isAdded }
        navigateUp(profile)
        idleUntil { !profile.isAdded }
    }

    private fun navigateUp(screen: Fragment) =
        screen.requireView().findViewById<Toolbar>(R.id.toolbar).children.single { it is ImageButton }.performClick()

    /** Deleting the account through the profile (reason, confirmation) reaches the account server and signs out. */
    @Test
    fun deletingTheAccountSignsOut() {
        val profile = signedInProfile()
        val screens = deletionConfirmation(profile)
        screens.requireView().findViewById<View>(R.id.delete_account_button).performClick()
        idleUntil { runBlocking { accounts.awaitCurrent().identity } == null }
        assertTrue(server.deleted)
        idleUntil { screens.requireView().findViewById<View>(R.id.done_button) != null }
        screens.requireView().findViewById<View>(R.id.done_button).performClick()
        idleUntil { !screens.isAdded && !profile.isAdded }
    }

    /** A deletion that ends while the app is in the background shows the deleted screen on return. */
    @Test
    fun deletionEndedInTheBackgroundShowsOnReturn() {
        val screens = deletionConfirmation(signedInProfile())
        // the request ends after the screen has saved its state and stopped
        screen.pause().saveInstanceState(Bundle()).stop()
        screens.requireView().findViewById<View>(R.id.delete_account_button).performClick()
        idleUntil { (screens as AccountDeleteFragment).viewModel.deleteResult.value == DeleteStep.done }
        screen.restart().resume()
        idleUntil { screens.requireView().findViewById<View>(R.id.done_button) != null }
    }

    /** A deletion that fails says so each time it is tried, and keeps the user signed in. */
    @Test
    fun failedDeletionSaysSoEachTime() {
        val screens = deletionConfirmation(signedInProfile())
        server.close()
        repeat(2) {
            screens.requireView().findViewById<View>(R.id.delete_account_button).performClick()
            val error = dialog(screens.childFragmentManager.fragments.last(), "dialog:accountDeleteError")
            assertEquals("Check your internet connection and try again.", error.findViewById<TextView>(android.R.id.message)?.text?.toString())
            error.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            idleUntil { !error.isShowing }
        }
        assertTrue(runBlocking { accounts.awaitCurrent().identity } != null)
    }

    /** Back in the deletion's confirmation returns to the reason; Back there ends the deletion (cancelled), leaving the profile. */
    @Test
    fun backStepsFromTheConfirmationToTheReasonAndThenCloses() {
        val profile = signedInProfile()
        val screens = deletionConfirmation(profile) as DialogFragment
        screens.requireDialog().onBackPressed()
        assertTrue(screens.requireView().findViewById<View>(R.id.continue_button) != null)
        screens.requireDialog().onBackPressed()
        idleUntil { !screens.isAdded }
        assertTrue(profile.isAdded && runBlocking { accounts.awaitCurrent().identity } != null)
    }

    /** Opens the account deletion from [profile] and goes on with a reason to its confirmation. */
    private fun deletionConfirmation(profile: Fragment): Fragment {
        profile.requireView().findViewById<View>(R.id.delete_account_link).performClick()
        lateinit var screens: Fragment
        idleUntil { profile.parentFragmentManager.findFragmentByTag("screen:account:delete")?.also { screens = it }?.view?.findViewById<View>(R.id.continue_button) != null }
        screens.requireView().findViewById<View>(R.id.delete_reason_no_longer_use_it).performClick()
        screens.requireView().findViewById<View>(R.id.continue_button).performClick()
        idleUntil { screens.requireView().findViewById<View>(R.id.delete_account_button) != null }
        return screens
    }

    /** Signs in from the settings home and opens the profile from the account entry. */
    private fun signedInProfile(): Fragment {
        screen = Robolectric.buildActivity(ScreenActivity::class.java).setup()
        val activity = screen.get()
        row(activity, "About")
        activity.findViewById<View>(R.id.secondary_button).performClick()
        signInThroughTheServer(activity, server)
        idleUntil { activity.findViewById<TextView>(R.id.footer_text)?.text?.toString() == "Ada Lovelace" }
        (activity.findViewById<View>(R.id.top_layout).parent as View).performClick()
        lateinit var profile: Fragment
        idleUntil {
            profile = activity.supportFragmentManager.fragments.last()
            profile.view?.findViewById<EditText>(R.id.first_name_edit)?.text?.toString() == "Ada"
        }
        return profile
    }

    private fun passwordScreen(profile: Fragment): Fragment {
        profile.requireView().findViewById<View>(R.id.edit_password_link).performClick()
        lateinit var screen: Fragment
        idleUntil { profile.parentFragmentManager.findFragmentByTag("screen:edit:password")?.also { screen = it }?.view != null }
        return screen
    }

    private fun enterPasswords(screen: Fragment, current: String, new: String) {
        screen.requireView().findViewById<EditText>(R.id.current_password_edit).setText(current)
        screen.requireView().findViewById<EditText>(R.id.new_password_edit).setText(new)
        screen.requireView().findViewById<EditText>(R.id.confirm_password_edit).setText(new)
        idleUntil { screen.requireView().findViewById<View>(R.id.save_button).isEnabled }
        screen.requireView().findViewById<View>(R.id.save_button).performClick()
    }

    private fun dialog(fragment: Fragment, tag: String): AlertDialog {
        lateinit var dialog: AlertDialog
        idleUntil { (fragment.childFragmentManager.findFragmentByTag(tag) as DialogFragment?)?.dialog?.let { dialog = it as AlertDialog } != null }
        return dialog
    }
}
