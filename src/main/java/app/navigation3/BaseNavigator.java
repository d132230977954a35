/*
 * Base navigator with no-op onEvent, onStart and setTitle hooks; subclasses supply getState and
 * createTransition.
 */
package app.navigation3;

import com.google.android.material.transition.c_2;

import qq.b_2;
import qq.g;
import qq.l_2;

import tq.a_2;

public abstract class BaseNavigator {
    public boolean isStrict() {

        // isStrict and canHandle both hold only for b_2 subclasses, and canHandle ignores its
        // state argument.
        return this instanceof b_2;
    }

    public void onEvent(l_2 eventData) {

        return;
    }

    public boolean canHandle(a_2 state) {

        return this instanceof b_2;
    }

    public abstract a_2 getState();

    public void onStart() {

        return;
    }

    public abstract c_2 createTransition(g previousState);

    public void setTitle(CharSequence charSequence) {

        return;
    }
}
