/*
 * Settings screen that lists linkable external services (Trello, Miro, Lucid) and lets the user
 * link or unlink each one. A row action from the adapter launches that service's auth contract,
 * and each result goes to GalbeVelResultHandler2 with an index for that launcher. The view model's
 * item list feeds the adapter and ends the postponed enter transition. While the screen is
 * started, each service's flow is collected by a GalbeVelCollector. Link-failure and
 * unlink-confirmation dialogs are registered as property initializers and shown in the child
 * fragment manager, and unlink choices go to GalbeVelResultHandler.
 */
package com.quaranix.postit.feature.settings.galbevel

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import app.fragment.FragmentFactory
import app.fragment.contract.registerFragmentContract
import app.imagecache.LucidAuthContract
import app.integration.miro.MiroAuthContract
import app.library.DialogFragmentFactory
import app.ui2.ActionResult
import app.ui2.ImageTextConfig
import app.ui2.viewBinding
import auth.TrelloAuthenticationContract
import com.google.android.material.transition.Hold
import com.google.android.material.transition.MaterialContainerTransform
import com.quaranix.postit.R
import com.quaranix.postit.common.ui.AlertDialogFragment
import com.quaranix.postit.common.ui.registerContract
import dagger.hilt.android.AndroidEntryPoint
import galbevel.BindingInflater
import galbevel.GalbeVelAdapter
import galbevel.GalbeVelCollector
import galbevel.GalbeVelResultHandler
import galbevel.GalbeVelResultHandler2
import galbevel.GalbeVelViewModel
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import kotlinx.coroutines.launch

@AndroidEntryPoint
class GalbeVelFragment : Hilt_GalbeVelFragment() {
    @Inject
    lateinit var miroAuthContract: MiroAuthContract

    @Inject
    lateinit var trelloAuthenticationContract: TrelloAuthenticationContract

    @Inject
    lateinit var lucidAuthContract: LucidAuthContract

    @Inject
    lateinit var imageLoader: coil.ImageLoader

    // create the view model as soon as the fragment is created
    val viewModel: GalbeVelViewModel by viewModels<GalbeVelViewModel>().also { viewModelLazy ->
        lifecycle.addObserver(object : DefaultLifecycleObserver {
            // The observer removes itself before reading the lazy, so it runs only once, and later
            // reads get the instance the lazy has already cached.
            override fun onCreate(owner: LifecycleOwner) {
                lifecycle.removeObserver(this)
                viewModelLazy.value
            }
        })
    }

    fun viewModel(): GalbeVelViewModel = viewModel

    val binding by viewBinding(BindingInflater)

    /**
     * Registered with lambdas because the injected contracts are still unset while these
     * initializers run.
     */
    val miroAuthLauncher = registerContract(this::miroAuthContract) { GalbeVelResultHandler2(this, 0).onActivityResult(it) }
    /**
     * Each launcher passes its own index to GalbeVelResultHandler2: Miro 0, Trello 1, Lucid 2.
     */
    val trelloAuthLauncher = registerContract(this::trelloAuthenticationContract) { GalbeVelResultHandler2(this, 1).onActivityResult(it) }
    val lucidAuthLauncher = registerContract(this::lucidAuthContract) { GalbeVelResultHandler2(this, 2).onActivityResult(it) }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        exitTransition = Hold()
        sharedElementEnterTransition = MaterialContainerTransform()
        // The back arrow pops this fragment off the parent's back stack and does not finish the
        // activity.
        binding.toolbar.setNavigationOnClickListener { parentFragmentManager.popBackStack() }
        // With clipToPadding off, items draw into the list's padding area as they scroll, so they
        // are not cut at the padded edge.
        binding.recyclerView.clipToPadding = false

        // The enter transition waits for the first item list (see the collect below) but starts
        // anyway after 500 ms, so an empty or slow flow cannot hold the screen.
        postponeEnterTransition(500, TimeUnit.MILLISECONDS)

        with(binding.recyclerView) {
            layoutManager = LinearLayoutManager(context)
            val adapter = GalbeVelAdapter(
                context,
                viewLifecycleOwner.lifecycle,
                imageLoader,
                GalbeVelResultHandler(this@GalbeVelFragment, 0)
            ) { service ->
                when (service) {
                    // Each contract takes no input, so null is passed, and its result comes back
                    // through the matching launcher's handler.
                    GalbeVelViewModel.Service.TRELLO -> trelloAuthLauncher.launch(null)
                    GalbeVelViewModel.Service.MIRO -> miroAuthLauncher.launch(null)
                    GalbeVelViewModel.Service.LUCID -> lucidAuthLauncher.launch(null)
                }
            }
            setAdapter(adapter)
            viewCreatedScope.launch {
                // Every emission replaces the adapter's items, and the first one ends the
                // postponement set above.
                viewModel.galbeVel.collect { items ->
                    adapter.setItems(items)
                    startPostponedEnterTransition()
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()

        // These collectors use a different numbering from the auth launchers (Trello 0, Miro 1,
        // Lucid 2), so check both when adding a service.
        startedScope.launch { viewModel.trelloFlow.collect(GalbeVelCollector(this@GalbeVelFragment, 0)) }
        startedScope.launch { viewModel.miroFlow.collect(GalbeVelCollector(this@GalbeVelFragment, 1)) }
        startedScope.launch { viewModel.lucidFlow.collect(GalbeVelCollector(this@GalbeVelFragment, 2)) }
    }

    /**
     * In each dialog registration the same string serves as key and tag, and the dialog is shown
     * in the child fragment manager; the empty lambdas mean link-failure dialogs report no result.
     */
    val trelloLinkFailureDialog = registerFragmentContract<ActionResult?>(
        this, "dialog:trelloLinkFailure", { DialogFragmentFactory(AlertDialogFragment, 10) }, "dialog:trelloLinkFailure", ::getChildFragmentManager,
    ) { }
    val miroLinkFailureDialog = registerFragmentContract<ActionResult?>(
        this, "dialog:miroLinkFailure", { DialogFragmentFactory(AlertDialogFragment, 11) }, "dialog:miroLinkFailure", ::getChildFragmentManager,
    ) { }
    val lucidLinkFailureDialog = registerFragmentContract<ActionResult?>(
        this, "dialog:lucidLinkFailure", { DialogFragmentFactory(AlertDialogFragment, 12) }, "dialog:lucidLinkFailure", ::getChildFragmentManager,
    ) { }

    /**
     * Trello and Lucid build their dialog through confirmUnlinkDialog with service-specific text,
     * while Miro uses DialogFragmentFactory. Results go to GalbeVelResultHandler with indices 1, 2
     * and 3, and index 0 is the one the adapter was given.
     */
    val unlinkTrelloAccountDialog = registerFragmentContract<ActionResult>(
        this, "dialog:confirmTrelloUnlink", { confirmUnlinkDialog(R.string.galbeVel_confirmTrelloUnlink_text) }, "dialog:confirmTrelloUnlink", ::getChildFragmentManager,
    ) { GalbeVelResultHandler(this, 1)(it) }
    val unlinkMiroAccountDialog = registerFragmentContract<ActionResult>(
        this, "dialog:confirmMiroUnlink", { DialogFragmentFactory(AlertDialogFragment, 13) }, "dialog:confirmMiroUnlink", ::getChildFragmentManager,
    ) { GalbeVelResultHandler(this, 2)(it) }
    val unlinkLucidAccountDialog = registerFragmentContract<ActionResult>(
        this, "dialog:confirmLucidUnlink", { confirmUnlinkDialog(R.string.galbeVel_confirmLucidUnlink_text) }, "dialog:confirmLucidUnlink", ::getChildFragmentManager,
    ) { GalbeVelResultHandler(this, 3)(it) }

    /**
     * Builds an AlertDialogFragment that takes no input, with the unlink action as top text and
     * the given message as end text.
     */
    fun confirmUnlinkDialog(textResId: Int) = object : FragmentFactory<Nothing?, ActionResult?> {
        override fun createFragment(input: Nothing?): Fragment = AlertDialogFragment.createFragment(
            ImageTextConfig().apply {
                setEndTextRes(textResId)
                setTopTextRes(R.string.galbeVel_unlink_action)
            }
        )

        // The result type is nullable, matching what AlertDialogFragment.parseResult returns.
        override fun parseResult(bundle: Bundle): ActionResult? = AlertDialogFragment.parseResult(bundle)
    }

}
