/*
 * PreferenceSection for a Fragment and a LinearLayout that adds nothing beyond passing both to the
 * superclass.
 */
package app.settings.preference;

import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

public final class FragmentLayoutItem extends PreferenceSection {

    public FragmentLayoutItem(Fragment fragment, LinearLayout layout) {

        super(fragment, layout);

    }

}
