/*
 * Shows the news articles of one page as swipeable full-screen pages in a ViewPager2, opened at
 * the article whose id came in the arguments. The module, page and article ids come from the
 * fragment arguments and are resolved through the shared DataController. If the module or page is
 * missing, or the page has no article list, it navigates up instead.
 */
package nl.alvinor.socie.module.news;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import java.util.ArrayList;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.fragment.FragmentArticle;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.model.Module;
import nl.alvinor.socie.model.News;
import nl.alvinor.socie.model.Page;

public class ArticleFragment extends Fragment {

    public ArticleFragment() {
        super(R.layout.article_fragment);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Module module = DataController.getInstance().getModule(requireArguments().getString("module_id"));
        Page page = DataController.getInstance().getPage(requireArguments().getString("page_id"));
        String newsId = requireArguments().getString("news_id");

        // Both are needed to build every article page, so without either one there is nothing to
        // show.
        if (module == null || page == null) {
            NavigationHelper.navigateUp(getContext());
            return;
        }

        Toolbar toolbar = requireView().findViewById(R.id.toolbar);
        ToolbarHelper.init(toolbar, page.getName());

        ArticlesAdapter adapter = new ArticlesAdapter(this);
        ViewPager2 viewPager2 = requireView().findViewById(R.id.viewpager);
        viewPager2.setAdapter(adapter);

        ArrayList<Fragment> fragments = new ArrayList<>();
        // The singleItem flag skips the page's article list entirely, so only the requested
        // article exists and there is nothing to swipe to.
        if (requireArguments().getBoolean("singleItem", false)) {
            fragments.add(FragmentArticle.newInstance(module.get_id(), page.get_id(), newsId));
            adapter.setFragments(fragments);

            return;
        }

        List<News> newsList = DataController.getInstance().getPageArticles(page.get_id());
        if (newsList == null) {
            // There are no articles so navigate back
            NavigationHelper.navigateUp(getContext());

            return;
        }

        // Stays 0 when no id matches, so the pager then opens on the first article.
        int currentPage = 0;

        for (int i = 0; i < newsList.size(); i++) {
            fragments.add(FragmentArticle.newInstance(module.get_id(), page.get_id(), newsList.get(i).get_id()));

            // Ids match case-insensitively, and a later match overwrites an earlier one; for ids
            // [a, b, c] and news_id "B" the pager opens at index 1.
            if (newsList.get(i) != null && newsList.get(i).get_id() != null && newsList.get(i).get_id().equalsIgnoreCase(newsId)) {
                // Set the current page to the position of the news article
                currentPage = i;
            }
        }

        adapter.setFragments(fragments);
        // Called after the fragments are set so the index exists in the adapter; false jumps there
        // without the scroll animation.
        viewPager2.setCurrentItem(currentPage, false);
    }
}
