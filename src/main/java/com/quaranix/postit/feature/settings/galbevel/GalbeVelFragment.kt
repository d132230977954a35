package com.quaranix.postit.feature.settings.galbevel

import app.archive.h_2
import android.os.Bundle
import android.view.View
import androidx.activity.result.c_2
import androidx.fragment.app.u1_2
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.c1_2
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.library.h0_2
import app.trello.export.w_2
import com.google.android.gms.internal.measurement.h4_2
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.transition.Hold
import com.google.android.material.transition.MaterialContainerTransform
import com.quaranix.postit.R
import com.quaranix.postit.common.ui.BaseFragment
import com.quaranix.postit.feature.settings.galbevel.databinding.FragmentGalbeVelBinding
import dagger.hilt.android.AndroidEntryPoint
import app.ui2.w0_2
import app.ui.util.j_2
import app.integration.miro.e_2
import galbevel.k_2
import galbevel.m_2
import galbevel.n_2
import galbevel.o0_2
import galbevel.p_2
import app.util2.j0_2
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import app.util3.l_2
import app.fragment.d_2
import app.trello.b_2

/**
 * Lists linked services and launches auth or unlink flows for each of the three services.
 */
@AndroidEntryPoint
class GalbeVelFragment : BaseFragment() {
    @Inject
    lateinit var miroAuthContract: e_2

    @Inject
    lateinit var trelloAuthContract: b_2

    @Inject
    lateinit var lucidAuthContract: ei.b_2

    @Inject
    lateinit var imageLoader: b6.e_2

    val viewModelLazy: c1_2

    init {
        val ownerProducer = h0_2(12, this)
        val storeOwner = j_2.V(mm.e_2.NONE, androidx.compose.ui.platform.r_2(23, ownerProducer))
        val lazyViewModel = u1_2.a(
            this,
            o0_2::class,
            w_2(storeOwner, 14),
            w_2(storeOwner, 15),
            ViewModelFactoryProvider(this, storeOwner)
        )
        // create the view model as soon as the fragment is created
        lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onCreate(owner: LifecycleOwner) {
                // Removes itself first, so the view model is forced only on the first onCreate.
                this@GalbeVelFragment.lifecycle.removeObserver(this)
                // Reading value creates the view model now instead of on first access.
                lazyViewModel.value
            }
        })
        viewModelLazy = lazyViewModel
    }

    /**
     * Throws ClassCastException if the lazy holds something other than an o0_2.
     */
    val viewModel: o0_2
        get() = viewModelLazy.value as o0_2

    val binding by viewBinding(FragmentGalbeVelBinding::bind)

    /**
     * Passed as property references because the injected fields are still unset while these
     * initializers run, and reading one here would throw.
     */
    val miroAuthLauncher: c_2 = w0_2.D(this, this::miroAuthContract, n_2(this, 0))
    val trelloAuthLauncher: c_2 = w0_2.D(this, this::trelloAuthContract, n_2(this, 1))
    val lucidAuthLauncher: c_2 = w0_2.D(this, this::lucidAuthContract, n_2(this, 2))

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        exitTransition = Hold()
        sharedElementEnterTransition = MaterialContainerTransform()

        val appBar: MaterialToolbar = binding.appBar
        j0_2.y(appBar)
        h4_2.b0(appBar, 191, false)
        val galbeVelList: RecyclerView = binding.galbeVelList
        // Lets list items scroll under the padding instead of being clipped at it.
        galbeVelList.clipToPadding = false
        galbeVelList.fitsSystemWindows = true
        h4_2.b0(galbeVelList, 239, false)

        // Delays the enter transition until the list is ready, but starts it anyway after 500 ms.
        postponeEnterTransition(500, TimeUnit.MILLISECONDS)

        with(binding.galbeVelList) {
            layoutManager = LinearLayoutManager(context)

            val adapter = k_2(
                context,
                viewLifecycleOwner.lifecycle,
                imageLoader,
                m_2(this@GalbeVelFragment, 0),
                al.a_2(this@GalbeVelFragment, 15, view)
            )
            setAdapter(adapter)

            val isAdapterSet = kotlin.jvm.internal.u_2()
            o7.c_2.d(viewModel.t, viewCreatedScope, h_2(isAdapterSet, adapter, this@GalbeVelFragment, 4))

            addItemDecoration(com.melsanor.apputils.recyclerview.j_2(context, adapter))
        }
    }

    override fun onStart() {
        super.onStart()

        o7.c_2.d(viewModel.n, startedScope, p_2(this, 0))
        o7.c_2.d(viewModel.o, startedScope, p_2(this, 1))
        o7.c_2.d(viewModel.p, startedScope, p_2(this, 2))
    }

    /**
     * Each dialog has its own tag string, which keeps the six dialogs distinct.
     */
    val trelloLinkFailureDialog = d_2(
        l_2.y(this, "dialog:trelloLinkFailure", null, null, 14),
        ah.e_2(1, 13)
    )
    val miroLinkFailureDialog = d_2(
        l_2.y(this, "dialog:miroLinkFailure", null, null, 14),
        ah.e_2(1, 14)
    )
    val lucidLinkFailureDialog = d_2(
        l_2.y(this, "dialog:lucidLinkFailure", null, null, 14),
        ah.e_2(1, 15)
    )

    val confirmTrelloUnlinkDialog: d_2 = j_2.o0(
        l_2.i(this, "dialog:confirmTrelloUnlink", m_2(this, 1)),
        gg.c_2().apply {
            b(R.string.galbeVel_confirmTrelloUnlink_text)
            e(R.string.galbeVel_unlink_action)
        }
    )
    val confirmMiroUnlinkDialog = d_2(
        l_2.i(this, "dialog:confirmMiroUnlink", m_2(this, 2)),
        ah.e_2(1, 16)
    )
    val confirmLucidUnlinkDialog: d_2 = j_2.o0(
        l_2.i(this, "dialog:confirmLucidUnlink", m_2(this, 3)),
        gg.c_2().apply {
            b(R.string.galbeVel_confirmLucidUnlink_text)
            e(R.string.galbeVel_unlink_action)
        }
    )

}
