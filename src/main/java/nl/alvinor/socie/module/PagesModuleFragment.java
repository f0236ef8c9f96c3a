/*
 * Tab host for a module of pages, made concrete by subclasses. After the view is created, it
 * titles the toolbar with the serialized module from the arguments. It then requests the module's
 * pages by the module_id argument. On the response it builds one tab per page, in response order,
 * with the page name as the tab title and the fragment from the subclass's newPageFragment as its
 * content. Subclasses only decide which fragment shows a page.
 */
package nl.alvinor.socie.module;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.fragment.ViewPagerFragment;
import nl.alvinor.socie.model.Module;
import nl.alvinor.socie.model.Page;

/**
 * Root of a module of pages (arguments "module_id", "module"): a tab per page of the module, each
 * the fragment newPageFragment makes for it.
 */
public abstract class PagesModuleFragment extends ViewPagerFragment {
    private static final String TAG = "PagesModuleFragment";

    /**
     * Called once per page inside the response callback, so it should return a new fragment for
     * each call.
     */
    protected abstract Fragment newPageFragment(Page page);

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A missing module leaves the toolbar title as it was; the pages still load by module_id.
        Module module = (Module) requireArguments().getSerializable("module");
        if (module != null) {
            setToolbarTitle(module.getName());
        }

        VolleyFeedLoader.SocieVolleyFeedListener<Page[]> listener = new VolleyFeedLoader.SocieVolleyFeedListener<Page[]>(getContext()) {
            @Override
            public void onResponse(Page[] pages) {
                List<Fragment> fragments = new ArrayList<>();
                List<String> titles = new ArrayList<>();
                for (Page page : pages) {
                    fragments.add(newPageFragment(page));
                    titles.add(page.getName());
                }
                setFragments(fragments, titles);
            }
        };
        new VolleyFeedLoader(listener, getContext()).getPages(requireArguments().getString("module_id"));
    }
}
