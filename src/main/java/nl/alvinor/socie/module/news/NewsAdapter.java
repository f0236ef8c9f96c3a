/*
 * Feeds a RecyclerView with one NewsItemWidget row per News item, all in list rather than
 * single-item mode. The whole list is replaced through setNewsItems. The module's preferences are
 * applied when each row view is created, not when it is bound, so every row shares the same
 * publish-date and comment settings.
 */
package nl.alvinor.socie.module.news;

import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;

import nl.alvinor.socie.model.Module;
import nl.alvinor.socie.model.News;
import nl.alvinor.socie.model.nested.ModulePreferences;
import nl.alvinor.socie.module.overview.NewsItemWidget;

public class NewsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The adapter's own copy of the items; callers' collections are copied in, never kept.
     */
    private final ArrayList<News> newsItems = new ArrayList<>();

    private final Module module;

    public NewsAdapter(Module module) {
        this.module = module;
    }

    /**
     * Clears, then copies, so later changes to the passed collection do not reach the adapter; a
     * null collection throws from addAll. notifyDataSetChanged rebinds every visible row.
     */
    public void setNewsItems(Collection<News> newsItems) {
        this.newsItems.clear();
        this.newsItems.addAll(newsItems);

        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        NewsItemWidget newsItemWidget = new NewsItemWidget(parent.getContext());
        newsItemWidget.setLayoutParams(layoutParams);
        newsItemWidget.setSingleItem(false);

        // Without preferences the widget keeps its own defaults for date visibility and
        // commenting.
        ModulePreferences modulePreferences = module.getPreferences();
        if (modulePreferences != null) {
            newsItemWidget.setPublishDateHidden(modulePreferences.isPublishDateHidden());
            newsItemWidget.setCanComment(modulePreferences.canComment());
        }

        return new NewsItemWidgetViewHolder(newsItemWidget);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // onCreateViewHolder only creates this holder type, so the check passes for every holder
        // this adapter produced.
        if (holder instanceof NewsItemWidgetViewHolder) {
            News newsItem = newsItems.get(position);

            ((NewsItemWidgetViewHolder) holder).view.setArticle(newsItem);
        }
    }

    @Override
    public int getItemCount() {
        return newsItems.size();
    }

    private static final class NewsItemWidgetViewHolder extends RecyclerView.ViewHolder {
        private final NewsItemWidget view;

        private NewsItemWidgetViewHolder(NewsItemWidget itemView) {
            super(itemView);

            this.view = itemView;
        }
    }
}
