/*
 * Resumption frame for BaseSettingsFragment's buildPreferences step, which is called statically
 * with the fragment and this frame.
 */
package app.settings.preference;

import com.quaranix.postit.feature.settings.common.BaseSettingsFragment;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SettingsContinuation extends ContinuationImpl {

    public Object result;

    public int label;

    public final BaseSettingsFragment fragment;

    public SettingsContinuation(BaseSettingsFragment fragment, ContinuationImpl continuation) {

        super(continuation);

        this.fragment = fragment;

    }

    @Override  // BaseContinuationImpl
    public final Object invokeSuspend(Object result) {

        this.result = result;

        // label's sign bit flags the resume. The return from buildPreferences, possibly
        // COROUTINE_SUSPENDED, goes back unchanged.
        this.label |= Integer.MIN_VALUE;

        return BaseSettingsFragment.buildPreferences(this.fragment, this);

    }

}
