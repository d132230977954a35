/*
 * Serves the analytics settings screen as a fragment that takes no input. Creation goes to a
 * generic factory built from the fragment class.
 */
package app.screens

import android.os.Bundle

import androidx.fragment.app.Fragment

import app.fragment.FragmentFactory
import app.support.fragmentFactoryOf

import com.quaranix.postit.feature.settings.analytics.AnalyticsSettingsFragment

class AnalyticsSettingsFragmentFactory : FragmentFactory<Void?, Void?> {
	val fragmentFactory = fragmentFactoryOf<Void?, Void?>(AnalyticsSettingsFragment::class.java)

	override fun createFragment(data: Void?): Fragment = fragmentFactory.createFragment(data)

	/**
	 * The parsed result is discarded, so this always returns null.
	 */
	override fun parseResult(bundle: Bundle): Void? = fragmentFactory.parseResult(bundle).let { null }
}
