/*
 * No-argument action that writes a fixed Boolean into a shared BooleanState and returns Unit, with
 * kind choosing the value. Kinds 0 and 4 set true; kinds 1, 2 and 3 and every other value set
 * false. Several actions with different kinds can hold the same state, so each call overwrites
 * whatever an earlier action wrote.
 */
package app.compose;

import com.quaranix.postit.feature.settings.developer.SurveyResultsDeveloperSettingsFragment;

import core.Unit;

import functions.Action0;

import runtime.BooleanState;

import java.time.format.DateTimeFormatter;

public final class ToggleValueAction implements Action0 {

    public final int kind;
    public final BooleanState state;

    public ToggleValueAction(final BooleanState state, final int kind) {
        this.kind = kind;
        this.state = state;
    }

    @Override
    public final Object invoke() {
        final int kind = this.kind;
        final Unit instance = Unit.INSTANCE;
        switch (kind) {
            case 0: {
                this.state.setValue(Boolean.TRUE);
                return instance;
            }
            case 1: {
                this.state.setValue(Boolean.FALSE);
                return instance;
            }
            case 2: {
                this.state.setValue(Boolean.FALSE);
                return instance;
            }
            case 3: {
                this.state.setValue(Boolean.FALSE);
                return instance;
            }
            case 4: {
                final DateTimeFormatter shortDateFormatter = SurveyResultsDeveloperSettingsFragment.shortDateFormatter;
                this.state.setValue(Boolean.TRUE);
                return instance;
            }
            // Any kind outside 0 to 4 sets false, the same as kinds 1 to 3.
            default: {
                final DateTimeFormatter shortDateFormatter2 = SurveyResultsDeveloperSettingsFragment.shortDateFormatter;
                this.state.setValue(Boolean.FALSE);
                return instance;
            }
        }
    }
}
