/*
 * Builds the pager of a media module from its list of pages. The module comes from the arguments
 * or, if absent, from DataController, and its page list is kept in the pages field, which both
 * showPages and the loader's listener read later. With more than one page, the fragment first asks
 * VolleyFeedLoader for the module's pages and titles the tabs once the response arrives. With one
 * page or none, it shows the fragments straight away with no titles. Each page becomes a
 * PageFragment for the module id and that page's id.
 */
package nl.alvinor.socie.module.media;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.fragment.ViewPagerFragment;
import nl.alvinor.socie.model.Module;
import nl.alvinor.socie.model.Page;
import nl.alvinor.socie.model.nested.KeyId;

/**
 * The media module's tab (module_media; arguments module_id and module): one PageFragment per
 * page of the module. A single page shows without tabs; several get tabs named after their pages
 * once the page names are in.
 */
public class MediaModuleFragment extends ViewPagerFragment {
    private static final String TAG = "MediaModuleFragment";

    private String moduleId;
    private List<KeyId> pages;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        moduleId = requireArguments().getString("module_id");
        Module module = (Module) requireArguments().getSerializable("module");
        if (module == null) {
            module = DataController.getInstance().getModule(moduleId);
        }
        // A missing module or a missing page list becomes an empty list, so showPages adds no
        // fragments instead of failing.
        pages = module != null && module.getPages() != null ? module.getPages() : Collections.emptyList();
        setToolbarTitle(module != null ? module.getName() : null);

        if (pages.size() > 1) {
            new VolleyFeedLoader(new OnPagesLoadedListener(), getContext()).getPages(moduleId);
        } else {
            showPages(Collections.emptyList());
        }
    }

    private void showPages(List<String> titles) {
        List<PageFragment> fragments = new ArrayList<>();
        for (KeyId page : pages) {
            fragments.add(new PageFragment(moduleId, page.get_id()));
        }
        setFragments(fragments, titles);
    }

    private final class OnPagesLoadedListener extends VolleyFeedLoader.SocieVolleyFeedListener<Page[]> {
        private OnPagesLoadedListener() {
            super(getContext());
        }

        @Override
        public void onResponse(Page... response) {
            List<String> titles = new ArrayList<>();
            for (KeyId page : pages) {
                // The response array is not read. Each page is looked up by its id in
                // DataController, so the titles follow the module's own page order. A page that is
                // not found gets an empty title, so there is still exactly one title per fragment.
                Page loaded = DataController.getInstance().getPage(page.get_id());
                titles.add(loaded != null ? loaded.getName() : "");
            }
            showPages(titles);
        }
    }
}
