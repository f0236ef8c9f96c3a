package nl.alvinor.socie.module.news;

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
 * Root of a news module (arguments "module_id", "module"): a tab per page, each a NewsPageFragment.
 */
public class NewsModuleFragment extends ViewPagerFragment {
    private static final String TAG = "NewsModuleFragment";

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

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
                    fragments.add(NewsPageFragment.newInstance(page));
                    titles.add(page.getName());
                }
                setFragments(fragments, titles);
            }
        };
        new VolleyFeedLoader(listener, getContext()).getPages(requireArguments().getString("module_id"));
    }
}
