/*
 * Builds the what's-new screen: it picks transitions from the back-stack depth, hands measured
 * header and footer sizes to inset and scroll listeners, and wires the action button and footer
 * image clicks. On first creation it disables the root, hides and shrinks the content views and
 * passes them to ViewTransitions.runSequence. The list comes from a JSON asset sorted by
 * versionNr; whats_new_release shows only the newest entry's items with artwork from a drawable
 * array, any other mode shows every entry.
 */
package com.quaranix.postit.feature.whatsnew

import actions.ButtonClickAction
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import androidx.core.view.forEach
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.Fade
import viewutil.setScale
import info.AppInfo
import callbacks.FragmentCallback
import clicks.ImageClickAction
import com.google.android.gms.internal.measurement.ViewGeometry
import com.google.android.material.transition.MaterialSharedAxis
import com.quaranix.postit.R
import com.quaranix.postit.feature.whatsnew.databinding.FragmentWhatsNewBinding
import com.quaranix.postit.feature.whatsnew.adapter.ReleaseNotesItemData
import com.quaranix.postit.feature.whatsnew.adapter.WhatsNewItemData
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import dagger.hilt.android.AndroidEntryPoint
import insets.InsetsCallback
import javax.inject.Inject
import kotlinx.coroutines.launch
import app.navigation.Arguments as WhatsNewArgs
import app.ui2.viewBinding
import navigation.navArgs
import whatsnew.ClickHandler as LifecycleAwareClickListener
import whatsnew.WhatsNewAdapter
import app.whatsnew.WhatsNewOffsetListener as HeaderTitleOffsetListener
import app.whatsnew.WhatsNewBindingInflater
import app.whatsnew.WhatsNewInsetsListener

@AndroidEntryPoint
class WhatsNewFragment : Hilt_WhatsNewFragment() {

    /**
     * dagger.Lazy defers creating each dependency until get(); appInfo is read only in release
     * mode, moshi when the list is built.
     */
    @Inject lateinit var moshi: dagger.Lazy<Moshi>
    @Inject lateinit var appInfo: dagger.Lazy<AppInfo>

    private val bindingProperty = viewBinding(WhatsNewBindingInflater.INSTANCE)
    val binding get() = bindingProperty.binding as FragmentWhatsNewBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered with this fragment as lifecycle owner, so the dispatcher drops the callback
        // once the fragment is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(this, FragmentCallback(9, this))
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding.header.drawable?.jumpToCurrentState()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // More than one back-stack entry gets a Z-axis shared-axis enter and return; otherwise
        // only a fade on exit is set.
        if (parentFragmentManager.backStackEntryCount > 1) {
            enterTransition = MaterialSharedAxis(MaterialSharedAxis.Z, true)
            returnTransition = MaterialSharedAxis(MaterialSharedAxis.Z, false)
        } else {
            exitTransition = Fade()
        }

        // A fixed pixel height is required: wrap_content (-2) and match_parent (-1) fail the check
        // and throw IllegalArgumentException.
        val headerHeight = binding.header.layoutParams.height.also { require(it > 0) {
            "Header must not have wrap_content height"
        } }
        val footerHeight = binding.footer.minimumHeight
        val footerImageHeight = binding.footerImage.drawable.intrinsicHeight
        // Image height minus 16dp in pixels, e.g. a 120 px image at density 2 gives 120 - 32 = 88.
        val footerPadding = footerImageHeight - TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 16f, binding.title.resources.displayMetrics
        ).toInt()

        ViewCompat.setOnApplyWindowInsetsListener(
            binding.coordinatorLayout,
            WhatsNewInsetsListener(view, this, footerHeight, headerHeight, footerPadding)
        )

        ViewGeometry.padForSystemBars(binding.header, 175, false)

        // Text size in pixels, a 20dp end padding and the starting letter spacing are captured
        // once and passed to the offset listener below.
        val headerTitleStartPadding = binding.title.textSize
        val headerTitleEndPadding = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 20f, binding.title.resources.displayMetrics
        )
        val letterSpacing = binding.title.letterSpacing
        // Subpixel and linear text so the title scales smoothly
        binding.title.paintFlags = binding.title.paintFlags or 0xc0

        // In release mode the title becomes the version label built from AppInfo's versionName.
        if ((navArgs(this) as WhatsNewArgs).currentTypeList == "whats_new_release") {
            binding.title.text = getString(R.string.whatsNew_version_label, appInfo.get().versionName)
        }

        binding.appBar.addOnOffsetChangedListener(HeaderTitleOffsetListener(
            this@WhatsNewFragment,
            headerTitleStartPadding,
            headerTitleEndPadding,
            letterSpacing
        ))

        ViewGeometry.padForSystemBars(binding.footerBar, 239, false)

        val initialPadding = ViewGeometry.currentPadding(binding.actionButton)
        ViewCompat.setOnApplyWindowInsetsListener(binding.actionButton, InsetsCallback(10, initialPadding))

        val actionButton = binding.actionButton
        actionButton.setOnClickListener(
            LifecycleAwareClickListener(
                viewLifecycleOwner.lifecycle,
                Lifecycle.State.STARTED,
                ButtonClickAction(actionButton, this, 6)
            )
        )

        val footerImage = binding.footerImage
        footerImage.setOnClickListener(
            LifecycleAwareClickListener(
                viewLifecycleOwner.lifecycle,
                Lifecycle.State.STARTED,
                ImageClickAction(footerImage, this, view, 2)
            )
        )

        // The intro runs only on first creation; after a restore savedInstanceState is non-null
        // and none of these views are hidden or moved.
        if (savedInstanceState == null) {
            // Prevent the user from interacting with the screen while running initial animation so they cannot dismiss
            // the view before it is complete
            val viewGroup = requireView() as ViewGroup
            viewGroup.isEnabled = false

            // Prepare views for animation
            binding.title.translationY = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 100f, binding.title.resources.displayMetrics
            )
            binding.title.visibility = View.INVISIBLE
            binding.subtitle.translationY = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 100f, binding.subtitle.resources.displayMetrics
            )
            binding.subtitle.visibility = View.INVISIBLE
            binding.divider.visibility = View.INVISIBLE
            val contentViews = ArrayList<View>()

            // Only direct RecyclerView children of contentContainer join, in child order, and the
            // action button is added last.
            binding.contentContainer
                .forEach { childView ->
                    if (childView is RecyclerView) {
                        contentViews.add(childView)
                    }
                }
            contentViews.add(binding.actionButton)
            // Each starts at 80% scale and invisible, ready for the sequence launched below.
            contentViews
                .forEach { child ->
                    setScale(child, 0.8f)
                    child.visibility = View.INVISIBLE
                }

            // Kick off sequential animation with the parent view as the target
            viewCreatedScope.launch {
                ViewTransitions.runSequence(
                    viewGroup,
                    this@WhatsNewFragment,
                    contentViews
                )
            }
        }

        with(binding.recyclerView) {
            itemAnimator = null
            layoutManager = LinearLayoutManager(requireContext())
            val appContext = requireContext()
            val moshiInstance = moshi.get()
            // The folder name comes from a string resource, so it resolves against the current
            // configuration.
            val fileName =
                "json/${context.resources.getString(R.string.whatsNew_path_release_notes)}/version_history.json"
            // The whole file is read into memory and the reader is closed by use; a missing asset
            // throws from open, outside the runCatching below.
            val json = appContext.applicationContext.assets.open(fileName)
                .bufferedReader()
                .use { it.readText() }
            val jsonAdapter = moshiInstance.adapter<List<ReleaseNotesItemData>>(
                Types.newParameterizedType(
                    List::class.java, ReleaseNotesItemData::class.java, WhatsNewItemData::class.java
                )
            )
            // Any parse exception or a null result gives null; entries are sorted ascending by
            // versionNr, e.g. 3, 1, 2 becomes 1, 2, 3.
            val roadmapItems = runCatching { jsonAdapter.fromJson(json)?.sortedBy { it.versionNr } }
                .getOrNull()
                ?.toTypedArray()

            // Null items leave the list without an adapter; in release mode an empty parsed list
            // reaches last(), which throws NoSuchElementException.
            adapter = when {
                roadmapItems == null -> null
                (navArgs(this@WhatsNewFragment) as WhatsNewArgs).currentTypeList != "whats_new_release" ->
                    WhatsNewAdapter(roadmapItems)
                else -> {
                    // Release mode shows only the last entry after sorting, which is the highest
                    // versionNr.
                    val whatsNew = roadmapItems.last().whatsNew

                    // A null whatsNew on the newest entry also leaves no adapter.
                    if (whatsNew != null) {
                        // Artwork is matched by position: item i gets drawable i of
                        // whats_new_drawables, so both lists must stay in the same order.
                        val ta =
                            context.resources.obtainTypedArray(R.array.whats_new_drawables)
                        whatsNew.onEachIndexed { i, element ->
                            element.artwork = ta.getDrawable(i)
                        }
                        // Returns the TypedArray for reuse; it must not be read afterward.
                        ta.recycle()

                        WhatsNewAdapter(whatsNew.toTypedArray())
                    } else {
                        null
                    }
                }
            }
        }
    }
}
