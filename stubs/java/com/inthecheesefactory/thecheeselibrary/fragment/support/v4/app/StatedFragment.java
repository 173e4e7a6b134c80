/* Stand-in for StatedFragment (com.inthecheesefactory.thecheeselibrary), which the registry lacks: a
 * support Fragment that saves its state through onSaveState and hands it back through onRestoreState
 * once the activity is created again. */
package com.inthecheesefactory.thecheeselibrary.fragment.support.v4.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;

public class StatedFragment extends Fragment {
    private static final String KEY_STATE = "StatedFragment.state";

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            Bundle state = savedInstanceState.getBundle(KEY_STATE);
            if (state != null) {
                onRestoreState(state);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Bundle state = new Bundle();
        onSaveState(state);
        outState.putBundle(KEY_STATE, state);
    }

    /** Put what is to survive into outState. */
    protected void onSaveState(Bundle outState) {
    }

    /** Read back what onSaveState put. */
    protected void onRestoreState(Bundle savedInstanceState) {
    }
}
