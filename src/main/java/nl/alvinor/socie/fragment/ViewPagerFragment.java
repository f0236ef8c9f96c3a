/*
 * Shows a replaceable set of page fragments in a ViewPager2, with one tab per page titled from a
 * parallel list. setFragments fills three lists: the fragments, an id for each, and the tab
 * titles. The inner adapter and the tab mediator read those lists. If the view already exists,
 * setFragments also notifies the adapter and updates tab visibility; otherwise onViewCreated picks
 * up the lists when it builds the adapter. onViewCreated wires the adapter and mediator, colours
 * the bars and hides the tabs when there are no titles, and onDestroyView detaches the mediator
 * again.
 */
package nl.alvinor.socie.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.ColorHelper;

/**
 * A toolbar, a TabLayout (tab_layout) and a ViewPager2 (view_pager) showing one fragment per
 * tab. Subclasses may pass their own layout with those ids; the toolbar is optional.
 */
public class ViewPagerFragment extends Fragment {
    private static final String TAG = "ViewPagerFragment";

    /**
     * fragments and fragmentIds run in parallel: the id at index i belongs to the fragment at
     * index i.
     */
    private final List<Fragment> fragments = new ArrayList<>();
    private final List<Long> fragmentIds = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();
    /**
     * Only ever increases, so this instance never hands out the same id twice.
     */
    private long nextFragmentId;

    private PagerAdapter adapter;
    private TabLayout tabLayout;
    private TabLayoutMediator tabLayoutMediator;

    public ViewPagerFragment() {
        super(R.layout.view_pager_fragment);
    }

    public ViewPagerFragment(@LayoutRes int layoutId) {
        super(layoutId);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ViewPager2 viewPager = view.findViewById(R.id.view_pager);
        tabLayout = view.findViewById(R.id.tab_layout);
        adapter = new PagerAdapter();
        viewPager.setAdapter(adapter);

        // Tabs past the end of titles get null text, so three fragments with two titles leave the
        // third tab blank.
        tabLayoutMediator = new TabLayoutMediator(tabLayout, viewPager, (tab, position) ->
                tab.setText(position < titles.size() ? titles.get(position) : null));
        tabLayoutMediator.attach();

        paintBars(view);
        updateTabsVisibility();
    }

    @Override
    public void onDestroyView() {
        // The mediator only exists once onViewCreated has run.
        if (tabLayoutMediator != null) {
            // Detaching stops the mediator from following the pager of the destroyed view; the
            // next onViewCreated attaches a new one.
            tabLayoutMediator.detach();
        }
        super.onDestroyView();
    }

    /**
     * Replaces all pages. titles holds the tab text of each fragment, in the same order; without
     * titles the tabs are hidden.
     */
    public void setFragments(Collection<? extends Fragment> newFragments, Collection<String> newTitles) {
        fragments.clear();
        // Fresh ids even for fragments passed before: a first call gives ids 0 and 1, and a second
        // call with two fragments gives 2 and 3. containsItem then reports 0 and 1 as gone.
        fragmentIds.clear();
        for (Fragment fragment : newFragments) {
            fragments.add(fragment);
            fragmentIds.add(nextFragmentId++);
        }
        titles.clear();
        titles.addAll(newTitles);

        // Before onViewCreated there is no adapter and tabLayout is still null, so only the lists
        // are stored here.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            updateTabsVisibility();
        }
    }

    public void setToolbarTitle(String title) {
        View view = getView();
        // The title is not remembered, so calling this before the view exists, or on a layout
        // without a toolbar, has no effect.
        Toolbar toolbar = view != null ? view.findViewById(R.id.toolbar) : null;
        if (toolbar != null) {
            toolbar.setTitle(title);
        }
    }

    /**
     * Toolbar and tabs in the community colour, with white or dark text to match.
     */
    private void paintBars(View view) {
        int backgroundColor = ColorHelper.getPrimaryColor(requireContext());
        int foregroundColor = ColorHelper.getForegroundColor(requireContext(), backgroundColor);

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setBackgroundColor(backgroundColor);
            toolbar.setTitleTextColor(foregroundColor);
        }

        tabLayout.setBackgroundColor(backgroundColor);
        // Unselected tab text uses the foreground colour at alpha 148 of 255; the selected tab
        // uses it fully opaque.
        tabLayout.setTabTextColors(ColorUtils.setAlphaComponent(foregroundColor, 148), foregroundColor);
        tabLayout.setSelectedTabIndicatorColor(foregroundColor);
    }

    private void updateTabsVisibility() {
        // Visibility depends only on the titles, not on how many fragments there are.
        tabLayout.setVisibility(titles.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /**
     * Each page gets a new id when the pages are replaced, so ViewPager2 drops the old fragments.
     */
    private final class PagerAdapter extends FragmentStateAdapter {
        private PagerAdapter() {
            super(ViewPagerFragment.this);
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            // Returns the stored instance itself, not a newly built fragment.
            return fragments.get(position);
        }

        @Override
        public int getItemCount() {
            return fragments.size();
        }

        @Override
        public long getItemId(int position) {
            // With containsItem, this lets ViewPager2 match pages to ids and remove fragments
            // whose ids are gone after setFragments.
            return fragmentIds.get(position);
        }

        @Override
        public boolean containsItem(long itemId) {
            return fragmentIds.contains(itemId);
        }
    }
}
