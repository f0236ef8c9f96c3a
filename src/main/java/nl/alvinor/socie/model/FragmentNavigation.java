/*
 * Pairs a destination resource id with the Bundle to pass to it; both fields stay public and
 * changeable.
 */
package nl.alvinor.socie.model;

import android.os.Bundle;

/**
 * A navigation destination with its arguments.
 */
public class FragmentNavigation {
    public int    fragmentResourceId;
    public Bundle bundle;

    public FragmentNavigation(int fragmentResourceId, Bundle bundle) {
        this.fragmentResourceId = fragmentResourceId;
        this.bundle = bundle;
    }
}
