package com.quaranix.postit.feature.settings.userprofile

import android.Manifest
import android.graphics.Bitmap
import android.graphics.Paint
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.core.view.isVisible
import androidx.core.view.updatePadding
import androidx.fragment.app.viewModels
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.google.android.gms.internal.measurement.h4_2
import com.google.android.material.transition.Hold
import com.google.android.material.transition.MaterialContainerTransform
import com.quaranix.postit.R
import com.quaranix.postit.common.ui.RoundedHeaderView
import com.quaranix.postit.common.ui.contracts.DeleteAccountContract
import app.binding2.FragmentUserProfileBinding
import com.quaranix.postit.feature.settings.userprofile.editpassword.EditPasswordContract
import cropping.CameraResultContract
import cropping.CropOptions
import cropping.CropRequest
import cropping.CropResultContract
import dagger.hilt.android.AndroidEntryPoint
import dialogkit.dialog
import dialogkit.dialogWithResult
import dialogs.ConfiguredDialog
import flowkit.submitItems
import fragmenthelpers.bottomSheetListener
import fragmenthelpers.contractListener
import fragmenthelpers.withContent
import fragmentkit.DialogContentBuilder
import images.ImageLoader
import imaging.ImageProcessor
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import permissions.requestForResult
import profile.AvatarStateCollector
import app.settings.profile.UiStateCollector
import app.settings.profile.UserProfileViewModel
import toolbarkit.applyMenu
import toolbarkit.applyStatusBarMargin

@AndroidEntryPoint
internal class UserProfileFragment : Hilt_UserProfileFragment() {

  @Inject lateinit var imageLoader: ImageLoader
  @Inject lateinit var imageProcessor: ImageProcessor
  @Inject lateinit var deleteAccountContract: DeleteAccountContract
  @Inject lateinit var editPasswordContract: EditPasswordContract

  private val viewModel: UserProfileViewModel by viewModels()

  init {
    // Creates the view model as soon as the fragment is created.
    lifecycle.addObserver(
      object : DefaultLifecycleObserver {
        override fun onCreate(owner: LifecycleOwner) {
          lifecycle.removeObserver(this)
          viewModel
        }
      }
    )
  }

  private val binding by fragmentViewBinding(FragmentUserProfileBinding::bind)

  private val profileFailureDialog =
    ConfiguredDialog(dialog(DIALOG_PROFILE_FAILURE)) { it.positiveButton(android.R.string.ok) }
  private val logOutDialog =
    dialogWithResult(DIALOG_LOG_OUT, DIALOG_LOG_OUT) { viewModel.logOut() }
      .withContent(
        DialogContentBuilder().apply {
          title(R.string.user_profile_logout_dialog_title)
          message(R.string.user_profile_logout_dialog_message)
          positiveButton(R.string.user_profile_logout_dialog_positive_button)
          negativeButton(R.string.user_profile_logout_dialog_negative_button)
        }
      )

  /**
   * Registered at construction, as permission and result launchers must be created before STARTED.
   */
  private val cameraPermission =
    requestForResult(Manifest.permission.CAMERA) { granted ->
      viewModel.onCameraPermissionResult(granted)
    }
  /**
   * Every picked result, including null, goes straight into a crop request.
   */
  private val pickImageLauncher =
    registerForActivityResult(CameraResultContract()) { uri ->
      cropLauncher.launch(createCropRequest(uri))
    }
  /**
   * Declared after its first use in text, but only read when the camera result arrives, by which
   * time it is set.
   */
  private val cropLauncher =
    registerForActivityResult(CropResultContract()) { result -> viewModel.onAvatarCropped(result) }

  private val boardActionsListener =
    bottomSheetListener(
      DIALOG_BOARD_ACTIONS,
      { AvatarActionsBottomSheetDialogFragment.newInstance() },
      DIALOG_BOARD_ACTIONS,
      ::getChildFragmentManager,
    ) { action ->
      viewModel.onAvatarAction(action)
    }
  private val deleteAccountListener =
    contractListener("screen:account:delete", ::deleteAccountContract) {
      viewModel.onAccountDeleted()
    }
  private val editPasswordListener =
    contractListener("screen:edit:password", ::editPasswordContract) {
      viewModel.onPasswordChanged()
    }

  /**
   * A null uri means a circular JPEG crop; otherwise PNG is kept when the content type contains
   * "png", else JPEG.
   */
  private fun createCropRequest(uri: Uri?): CropRequest {
    val targetFormat =
      when (uri) {
        null -> Bitmap.CompressFormat.JPEG
        else ->
          when (requireContext().contentResolver.getType(uri)?.contains("png")) {
            true -> Bitmap.CompressFormat.PNG
            else -> Bitmap.CompressFormat.JPEG
          }
      }
    return CropRequest(
      uri,
      CropOptions(
        isCircular = uri == null,
        compressFormat = targetFormat,
        quality = if (targetFormat == Bitmap.CompressFormat.PNG) 100 else 90,
        backgroundColor = requireContext().getColor(R.color.colorBackground_night),
        handleColor = requireContext().getColor(R.color.colorOnHeader),
        activeColor = requireContext().getColor(R.color.colorOnHeader),
        inactiveColor = requireContext().getColor(R.color.colorHeader),
        arcCountColor = requireContext().getColor(R.color.colorOnHeader),
        gridColor = requireContext().getColor(R.color.colorOnHeader),
        frameColor = requireContext().getColor(R.color.colorOnHeader),
      ),
    )
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    view.transitionName = "user-profile"
    exitTransition = Hold()
    sharedElementEnterTransition = MaterialContainerTransform()
    postponeEnterTransition(500, TimeUnit.MILLISECONDS)

    val toolbar = binding.toolbar
    toolbar.applyStatusBarMargin()
    h4_2.b0(toolbar, 191, false)
    val scrollView = binding.scrollView
    scrollView.clipToPadding = false
    scrollView.fitsSystemWindows = true
    h4_2.b0(scrollView, 239, false)
    // Only the left system inset is applied to the actions view.
    binding.actions.setOnApplyWindowInsetsListener { v, windowInsets ->
      v.updatePadding(left = windowInsets.systemWindowInsetLeft)
      windowInsets
    }
    val roundedHeader = binding.roundedHeader
    // Shows the toolbar only while the header's bottom edge lies below the avatar's top edge.
    val onHeaderChanged: (RoundedHeaderView) -> Unit = { header ->
      val currentBinding = binding
      currentBinding.toolbar.isVisible = header.bottom > currentBinding.avatar.top
    }
    roundedHeader.offsetListener = onHeaderChanged
    // Run once now so visibility is right before the header first reports an offset.
    onHeaderChanged(roundedHeader)

    binding.toolbar.setNavigationOnClickListener {
      requireActivity().onBackPressedDispatcher.onBackPressed()
    }
    binding.toolbar.applyMenu(R.menu.user_profile_menu) { item ->
      when (item.itemId) {
        R.id.logOut -> logOutDialog.show()
      }
    }

    val editName = binding.editName
    editName.paintFlags = editName.paintFlags or Paint.UNDERLINE_TEXT_FLAG
    editName.setOnClickListener { viewModel.onEditNameClicked() }
    binding.editEmail.setOnClickListener { viewModel.onEditEmailClicked() }
    binding.deleteAccount.setOnClickListener { deleteAccountContract.launch() }

    viewModel.stateFlow.submitItems(viewCreatedScope, UiStateCollector(this))
    viewModel.identityEvents.submitItems(viewCreatedScope) { (identityData) ->
      when {
        // Non-short-circuit or; a deleted or pending-delete account leaves the profile by popping
        // back to the drawer, including it.
        identityData.isPendingDelete or identityData.isDeleted -> {
          requireNav().popAllTo<DrawerContract>(exclusive = false)
          return@submitItems
        }

        // An anonymous identity has no profile to show, so the user is sent to log in with no
        // invite token.
        identityData.isAnonymous -> {
          UserProfileFragmentDirections.navigateToLogin(inviteToken = null).also { navigate(it) }
          return@submitItems
        }

        else -> Unit
      }
    }
    viewModel.avatarState.submitItems(viewCreatedScope, AvatarStateCollector(this))
  }

  internal companion object {
    private const val DIALOG_LOG_OUT = "dialog:logOut"
    private const val DIALOG_PROFILE_FAILURE = "dialog:profileFailure"
    /**
     * Used both as the dialog tag and as the result key for the avatar actions sheet.
     */
    private const val DIALOG_BOARD_ACTIONS = "board-actions"
  }
}
