package nl.alvinor.socie.module.news;

import androidx.fragment.app.Fragment;

import nl.alvinor.socie.model.Page;
import nl.alvinor.socie.module.PagesModuleFragment;

/**
 * Root of a news module: a tab per page, each a NewsPageFragment.
 */
public class NewsModuleFragment extends PagesModuleFragment {
    private static final String TAG = "NewsModuleFragment";

    @Override
    protected Fragment newPageFragment(Page page) {
        return NewsPageFragment.newInstance(page);
    }
}
