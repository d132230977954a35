package com.melsanor.apputils.fragment.contract

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import app.fragment.FragmentFactory

/**
 * Ties a fragment contract to the activity's fragment manager and lifecycle; the callback, if
 * any, gets each result parsed by the contract while the activity is started.
 */
fun FragmentContractListener(
    activity: FragmentActivity,
    requestKey: String,
    contract: () -> FragmentFactory<*, *>,
    tag: String,
    callback: ((Any?) -> Unit)?,
): FragmentContractListener =
    FragmentContractListenerCreator({ activity.supportFragmentManager }, contract, callback, activity.lifecycle, requestKey, tag)
        .also { activity.lifecycle.addObserver(it) }

/**
 * The same for a fragment: the contract's fragments go into the manager [fragmentManager] gives
 * (the fragment's child or parent manager), results are taken while the fragment is started.
 */
fun FragmentContractListener(
    fragment: Fragment,
    requestKey: String,
    contract: () -> FragmentFactory<*, *>,
    tag: String,
    fragmentManager: () -> FragmentManager,
    callback: ((Any?) -> Unit)?,
): FragmentContractListener =
    FragmentContractListenerCreator(fragmentManager, contract, callback, fragment.lifecycle, requestKey, tag)
        .also { fragment.lifecycle.addObserver(it) }
