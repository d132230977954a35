package com.melsanor.apputils.fragment.contract

import androidx.fragment.app.FragmentActivity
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
