package nl.alvinor.socie.module.documents;

import androidx.fragment.app.Fragment;

import nl.alvinor.socie.model.Page;
import nl.alvinor.socie.module.PagesModuleFragment;

/**
 * Root of a documents module: a tab per page, each listing the page's documents
 * (DocumentsPageFragment).
 */
public class DocumentsModuleFragment extends PagesModuleFragment {
    private static final String TAG = "DocumentsModuleFragment";

    @Override
    protected Fragment newPageFragment(Page page) {
        return DocumentsPageFragment.newInstance(page);
    }
}
