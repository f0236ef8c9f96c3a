package nl.alvinor.socie.fragment;

import androidx.fragment.app.Fragment;

import nl.alvinor.socie.R;

/**
 * A page that only shows a progress indicator, while the real pages load.
 */
public class LoadingFragment extends Fragment {
    private static final String TAG = "LoadingFragment";

    public LoadingFragment() {
        super(R.layout.loading_fragment);
    }
}
