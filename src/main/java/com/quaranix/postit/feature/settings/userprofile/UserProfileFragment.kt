/*
 * Connects the profile screen's views, dialogs and launchers to UserProfileCallbacks,
 * UserProfileClickListener and PictureResultHandler objects, each given this fragment.
 * Fragment-result contracts are registered under the companion's tags: the dialogs on the child
 * fragment manager, account deletion on the parent one. Results return to the matching callback.
 * The view model is created at onCreate and every launcher is registered as a property, so all
 * exist before the view. Four collectors in onViewCreated follow the view model: the identity
 * fills the fields, a later null identity closes the screen, a names failure opens a dialog, and
 * the avatar state is collected once an identity exists.
 */
package com.quaranix.postit.feature.settings.userprofile

import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import app.fragment.FragmentFactory
import app.fragment.contract.registerFragmentContract
import app.library.DialogFragmentFactory
import app.settings.profile.AvatarActionTaken
import app.settings.profile.NamesFailure
import app.settings.profile.PictureResultHandler
import app.settings.profile.UiStateCollector
import app.settings.profile.UserProfileBindingInflater
import app.settings.profile.UserProfileCallbacks
import app.settings.profile.UserProfileClickListener
import app.settings.profile.UserProfileViewModel
import app.ui2.ActionResult
import app.ui2.ImageTextConfig
import app.ui2.viewBinding
import app.util.fragmentFactory
import com.canhub.cropper.CropImageContract
import com.canhub.cropper.CropImageContractOptions
import com.canhub.cropper.CropImageOptions
import com.canhub.cropper.CropImageView
import com.quaranix.postit.R
import com.quaranix.postit.common.ui.AlertDialogFragment
import dagger.hilt.android.AndroidEntryPoint
import editpassword.EditPasswordScreen
import javax.inject.Inject
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * The signed-in user's profile: the names (saved from the toolbar's done item), the avatar (taken,
 * picked and cropped, or removed), the password, signing out and deleting the account. The screen
 * closes once the account is gone from the store.
 */
@AndroidEntryPoint
internal class UserProfileFragment : Hilt_UserProfileFragment() {

  @Inject lateinit var imageLoader: coil.ImageLoader
  // The account deletion screens' factory (app.account.delete.AccountDeleteFragmentFactory).
  @Inject lateinit var deleteAccountContract: FragmentFactory<Nothing?, *>
  @Inject lateinit var editPasswordScreen: EditPasswordScreen

  /**
   * Reading viewModelLazy.value at onCreate creates the view model before any view exists; the
   * observer removes itself so this happens once.
   */
  internal val viewModel: UserProfileViewModel by viewModels<UserProfileViewModel>().also { viewModelLazy ->
    lifecycle.addObserver(object : DefaultLifecycleObserver {
      override fun onCreate(owner: LifecycleOwner) {
        lifecycle.removeObserver(this)
        viewModelLazy.value
      }
    })
  }

  internal val binding by viewBinding(UserProfileBindingInflater)

  /**
   * Launched with the failing NamesFailure's type by the names collector below; the empty callback
   * ignores the dialog's result.
   */
  internal val profileFailureDialog = registerFragmentContract<ActionResult?>(
    this, DIALOG_PROFILE_FAILURE, { DialogFragmentFactory(AlertDialogFragment, 18) }, DIALOG_PROFILE_FAILURE, ::getChildFragmentManager,
  ) { }

  /**
   * The factory lambda reads logOutDialogFactory only when the dialog is shown, because that
   * property is initialized after this one.
   */
  internal val logOutDialog = registerFragmentContract<ActionResult>(
    this, DIALOG_LOG_OUT, { logOutDialogFactory }, DIALOG_LOG_OUT, ::getChildFragmentManager,
  ) { UserProfileCallbacks.DeleteAccount(this)(it) }

  /**
   * The tag is also the result key the sheet answers on; the chosen AvatarActionTaken goes to
   * UserProfileCallbacks.ImagePickerResult.
   */
  internal val boardActionsContract = registerFragmentContract<AvatarActionTaken>(
    this, DIALOG_BOARD_ACTIONS, { fragmentFactory<Nothing?, AvatarActionTaken>(AvatarActionsBottomSheetDialogFragment::class.java) },
    DIALOG_BOARD_ACTIONS, ::getChildFragmentManager,
  ) { UserProfileCallbacks.ImagePickerResult(this)(it) }

  /**
   * Unlike the dialogs, the deletion screens go through the parent fragment manager, so they are
   * shown beside this screen rather than inside it.
   */
  internal val deleteAccountListener = registerFragmentContract<Any?>(
    this, SCREEN_DELETE_ACCOUNT, { deleteAccountContract }, SCREEN_DELETE_ACCOUNT, ::getParentFragmentManager,
  ) { UserProfileCallbacks.DeleteAccountResult(this)(it) }

  /**
   * Activity result launchers must be registered before the fragment starts, which property
   * initialization ensures; the granted flag goes to CameraPreviewAvailable.
   */
  internal val cameraPermission = registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
    UserProfileCallbacks.CameraPreviewAvailable(this)(granted)
  }

  /** The cropper: from the camera (no uri) or from a picked image; its result is uploaded. */
  internal val pickImageLauncher = registerForActivityResult(CropImageContract()) { PictureResultHandler(this, 0).onActivityResult(it) }

  /** The gallery's image picker; a picked image of a known type goes on to the cropper. */
  internal val cropLauncher = registerForActivityResult(ActivityResultContracts.GetContent()) { PictureResultHandler(this, 1).onActivityResult(it) }

  /**
   * Builds the log-out confirmation from an ImageTextConfig; its answer is read back with
   * AlertDialogFragment's own parser.
   */
  private val logOutDialogFactory = object : FragmentFactory<Nothing?, ActionResult?> {
    override fun createFragment(input: Nothing?): Fragment = AlertDialogFragment.createFragment(
      ImageTextConfig().apply {
        setStartTextRes(R.string.user_profile_logout_dialog_title)
        setEndTextRes(R.string.user_profile_logout_dialog_message)
        topTextResId = R.string.user_profile_logout_dialog_positive_button
        bottomTextResId = R.string.user_profile_logout_dialog_negative_button
      }
    )

    override fun parseResult(bundle: Bundle): ActionResult? = AlertDialogFragment.parseResult(bundle)
  }

  /**
   * A null uri crops a camera photo into a circle as JPEG; a picked image keeps PNG when its type
   * says png, else JPEG.
   */
  internal fun createCropRequest(uri: Uri?): CropImageContractOptions {
    // For example, an "image/png" type gives PNG at quality 100, while "image/jpeg", an unknown
    // type (null) or a null uri gives JPEG at quality 90.
    val format = if (uri != null && requireContext().contentResolver.getType(uri)?.contains("png") == true) {
      Bitmap.CompressFormat.PNG
    } else {
      Bitmap.CompressFormat.JPEG
    }
    // The camera is offered only when no uri is given, and the gallery never is; the oval shape
    // with a fixed aspect ratio gives a circular avatar.
    return CropImageContractOptions(
      uri,
      CropImageOptions(
        imageSourceIncludeGallery = false,
        imageSourceIncludeCamera = uri == null,
        cropShape = CropImageView.CropShape.OVAL,
        fixAspectRatio = true,
        outputCompressFormat = format,
        outputCompressQuality = if (format == Bitmap.CompressFormat.PNG) 100 else 90,
      ),
    )
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    view.transitionName = "user-profile"
    binding.headerView.listener = { UserProfileCallbacks.CollapseListener(this)(it) }
    binding.toolbar.setNavigationOnClickListener(UserProfileClickListener.BackClick(this))
    binding.toolbar.inflateMenu(R.menu.user_profile_menu)
    // The callback's result is cast to Boolean, so any other return type throws when a menu item
    // is clicked.
    binding.toolbar.setOnMenuItemClickListener { UserProfileCallbacks.EditNames(this)(it) as Boolean }
    binding.avatarContainer.setOnClickListener(UserProfileClickListener.PickAvatar(this))
    binding.editPasswordLink.setOnClickListener(UserProfileClickListener.EditPassword(this))
    binding.deleteAccountLink.setOnClickListener(UserProfileClickListener.ConfirmDeleteAccount(this))
    binding.signOutButton.setOnClickListener(UserProfileClickListener.DisplayLogOutDialog(this))

    viewCreatedScope.launch {
      // Each new identity refreshes the shown name and email.
      viewModel.identityState.collect { identity ->
        val user = identity?.user ?: return@collect
        // For example, "Ana" and "Ruiz" show as "Ana Ruiz".
        binding.userName.text = user.givenName + " " + user.familyName
        binding.emailEdit.setText(user.email)
        // The edit fields are filled only while both are empty, so later identity updates never
        // overwrite names the user is typing.
        if (binding.firstNameEdit.text.isNullOrEmpty() && binding.lastNameEdit.text.isNullOrEmpty()) {
          binding.firstNameEdit.setText(user.givenName)
          binding.lastNameEdit.setText(user.familyName)
        }
      }
    }
    // Signing out, a changed password or a deleted account leaves no account to show.
    viewCreatedScope.launch {
      // drop(1) skips the value present on collection, so only a later null closes the screen and
      // a screen opened without an identity stays.
      viewModel.identityState.drop(1).collect { if (it == null) parentFragmentManager.popBackStack() }
    }
    viewCreatedScope.launch {
      // Every NamesFailure emitted opens the failure dialog again with its type.
      viewModel.namesState.collect { status -> if (status is NamesFailure) profileFailureDialog.launch(status.type) }
    }
    // The avatar is loaded for the account, so the account is read first.
    viewCreatedScope.launch { viewModel.identityState.first { it != null }; viewModel.avatarState.collect(UiStateCollector(this@UserProfileFragment)) }
  }

  /**
   * Each tag below serves as both the shown fragment's tag and its result key.
   */
  internal companion object {
    private const val DIALOG_LOG_OUT = "dialog:logOut"
    private const val DIALOG_PROFILE_FAILURE = "dialog:profileFailure"
    private const val SCREEN_DELETE_ACCOUNT = "screen:account:delete"
    /** Both the avatar actions sheet's tag and its result key. */
    private const val DIALOG_BOARD_ACTIONS = "board-actions"
  }
}
