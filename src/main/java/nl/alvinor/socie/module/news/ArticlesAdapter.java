/*
 * Serves a list of ready-made fragment instances to a ViewPager2: setFragments replaces the whole
 * list and refreshes the pager, and createFragment hands back the stored instance at that
 * position.
 */
package nl.alvinor.socie.module.news;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The pages of ArticleFragment's pager: one FragmentArticle per article.
 */
public class ArticlesAdapter extends FragmentStateAdapter {
    private static final String TAG = "ArticlesAdapter";

    private final List<Fragment> fragments = new ArrayList<>();

    public ArticlesAdapter(@NonNull Fragment fragment) {
        super(fragment);
    }

    public void setFragments(ArrayList<Fragment> fragments) {
        this.fragments.clear();
        this.fragments.addAll(fragments);
        // Without this the pager is not told that the list changed and keeps its old pages.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        return fragments.get(position);
    }

    @Override
    public int getItemCount() {
        return fragments.size();
    }
}
