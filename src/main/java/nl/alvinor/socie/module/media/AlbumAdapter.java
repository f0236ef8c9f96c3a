/*
 * Builds a flat, sectioned album list for a RecyclerView. setAlbumsAndFeeds fills two parallel
 * lists: one holds the objects to show (section title strings, albums, feeds, or null for an
 * advertisement slot), and the other holds each index's view type. The first six albums appear
 * under a recent header as large widgets, possibly with one advertisement among them. Feeds follow
 * under their own header, then the remaining albums as small widgets. onCreateViewHolder builds a
 * view per type, and onBindViewHolder fills it from the same index in both lists.
 */
package nl.alvinor.socie.module.media;

import android.content.Context;
import android.graphics.Typeface;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.AdvertisementHelper;
import nl.alvinor.socie.model.Feed;
import nl.alvinor.socie.model.MediaAlbum;
import nl.alvinor.socie.module.social_media.FeedWidget;
import nl.alvinor.socie.widget.AdvertisementWidget;

public class AlbumAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Albums past this many go to the earlier section; for example, a list of 10 gives 6 recent
     * and 4 earlier.
     */
    private static final int RECENT_ALBUMS_COUNT = 6;
    /**
     * This is an index into items, not into albums, so the recent title at index 0 counts; see the
     * trace at the insertion check.
     */
    private static final int ADVERTISEMENT_POSITION = 3;

    private static final int TEXTVIEW_VIEW_TYPE = 1;
    private static final int LARGE_ALBUM_VIEW_TYPE = 2;
    /**
     * Package-visible, unlike the other view types.
     */
    static final int SMALL_ALBUM_VIEW_TYPE = 3;
    private static final int ADVERTISEMENT_VIEW_TYPE = 4;
    private static final int FACEBOOK_VIEW_TYPE = 5;

    /**
     * items and viewTypes stay the same length and index-aligned: viewTypes.get(i) says how to
     * show items.get(i). Every add to one list is paired with an add to the other.
     */
    private final List<Object> items;
    private final List<Integer> viewTypes;
    private final String moduleId;

    public AlbumAdapter(String moduleId) {
        items = new ArrayList<>();
        viewTypes = new ArrayList<>();
        this.moduleId = moduleId;
    }

    public void setAlbumsAndFeeds(Context context, List<MediaAlbum> albums, List<Feed> feeds) {
        items.clear();
        viewTypes.clear();

        // subList returns views instead of copies. For example, with 4 albums recentAlbumsCount is
        // 4 and earlierAlbums is empty, so no earlier header is added.
        int recentAlbumsCount = Math.min(RECENT_ALBUMS_COUNT, albums.size());
        List<MediaAlbum> recentAlbums = albums.subList(0, recentAlbumsCount);
        List<MediaAlbum> earlierAlbums = albums.subList(recentAlbumsCount, albums.size());

        // Without a context no titles can be loaded, so both lists stay empty and the refresh
        // below shows nothing.
        if (context != null) {
            if (!recentAlbums.isEmpty()) {
                String title = context.getString(R.string.common_recent);
                items.add(title);
                viewTypes.add(TEXTVIEW_VIEW_TYPE);
            }

            for (MediaAlbum album : recentAlbums) {
                items.add(album);
                viewTypes.add(LARGE_ALBUM_VIEW_TYPE);

                // Checked right after each recent album is added. With the title at index 0, the
                // third album lands at index 3, so size 4 minus 1 equals 3 and the advertisement
                // goes in at index 4. Later albums push the size past that, so at most one
                // advertisement is added, and none when there are fewer than three recent albums.
                if (AdvertisementHelper.hasAdvertisement(moduleId) && items.size() - 1 == ADVERTISEMENT_POSITION) {
                    // The advertisement slot carries no data; its view type alone decides how it
                    // is shown.
                    items.add(null);
                    viewTypes.add(ADVERTISEMENT_VIEW_TYPE);
                }
            }

            // The feed header, like the other headers, appears only when its section has entries.
            if (!feeds.isEmpty()) {
                String title = context.getString(R.string.common_view_on_facebook);
                items.add(title);
                viewTypes.add(TEXTVIEW_VIEW_TYPE);
            }

            for (Feed feed : feeds) {
                items.add(feed);
                viewTypes.add(FACEBOOK_VIEW_TYPE);
            }

            if (!earlierAlbums.isEmpty()) {
                String title = context.getString(R.string.common_earlier);
                items.add(title);
                viewTypes.add(TEXTVIEW_VIEW_TYPE);
            }

            for (MediaAlbum album : earlierAlbums) {
                items.add(album);
                viewTypes.add(SMALL_ALBUM_VIEW_TYPE);
            }
        }

        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;

        switch (viewType) {
            case TEXTVIEW_VIEW_TYPE:
                TextView textView = new TextView(parent.getContext());
                textView.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
                holder = new TextViewViewHolder(textView);
                break;
            case LARGE_ALBUM_VIEW_TYPE:
                AlbumWidget largeAlbumWidget = new AlbumWidget(parent.getContext());
                holder = new LargeAlbumWidgetViewHolder(largeAlbumWidget);
                break;
            case SMALL_ALBUM_VIEW_TYPE:
                SmallAlbumWidget smallAlbumWidget = new SmallAlbumWidget(parent.getContext());
                holder = new SmallAlbumWidgetViewHolder(smallAlbumWidget);
                break;
            case ADVERTISEMENT_VIEW_TYPE:
                AdvertisementWidget advertisementWidget = new AdvertisementWidget(parent.getContext());
                // The advertisement is set up when its view is created, because binding does
                // nothing for this type.
                AdvertisementHelper.initAdvertisement(parent.getContext(), advertisementWidget, moduleId);
                holder = new AdvertisementWidgetViewHolder(advertisementWidget);
                break;
            // setAlbumsAndFeeds only produces types 1 to 5, so this default branch serves the feed
            // type.
            default:
                FeedWidget feedWidget = new FeedWidget(parent.getContext());
                holder = new FacebookWidgetViewHolder(feedWidget);
                break;
        }

        // Every row spans the list width and wraps its content height. RecyclerView.LayoutParams
        // is also a MarginLayoutParams, which updateTextViewTopMargin relies on.
        RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
        holder.itemView.setLayoutParams(layoutParams);

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object item = items.get(position);
        int viewType = viewTypes.get(position);

        // The advertisement type has no case here because its widget was prepared at creation.
        // Each case checks both the holder and item types, so a mismatch is skipped rather than
        // cast.
        switch (viewType) {
            case TEXTVIEW_VIEW_TYPE:
                if (holder instanceof TextViewViewHolder && item instanceof String) {
                    TextViewViewHolder textViewViewHolder = (TextViewViewHolder) holder;
                    String title = (String) item;
                    textViewViewHolder.textView.setText(title);
                    updateTextViewTopMargin(textViewViewHolder.textView, position);
                }
                break;
            case LARGE_ALBUM_VIEW_TYPE:
                if (holder instanceof LargeAlbumWidgetViewHolder && item instanceof MediaAlbum) {
                    LargeAlbumWidgetViewHolder largeAlbumWidgetViewHolder = (LargeAlbumWidgetViewHolder) holder;
                    MediaAlbum album = (MediaAlbum) item;
                    largeAlbumWidgetViewHolder.widget.setAlbum(album);
                }
                break;
            case SMALL_ALBUM_VIEW_TYPE:
                if (holder instanceof SmallAlbumWidgetViewHolder && item instanceof MediaAlbum) {
                    SmallAlbumWidgetViewHolder smallAlbumWidgetViewHolder = (SmallAlbumWidgetViewHolder) holder;
                    MediaAlbum album = (MediaAlbum) item;
                    smallAlbumWidgetViewHolder.widget.setAlbum(album);
                }
                break;
            case FACEBOOK_VIEW_TYPE:
                if (holder instanceof FacebookWidgetViewHolder && item instanceof Feed) {
                    FacebookWidgetViewHolder facebookWidgetViewHolder = (FacebookWidgetViewHolder) holder;
                    Feed feed = (Feed) item;
                    facebookWidgetViewHolder.widget.setFeed(feed);
                }
                break;
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return viewTypes.get(position);
    }

    /**
     * Only the header at position 0 gets the top spacing. Other headers are set back to zero
     * because a recycled TextView may still carry the margin from an earlier bind at position 0.
     */
    private static void updateTextViewTopMargin(TextView textView, int position) {
        ViewGroup.LayoutParams layoutParams = textView.getLayoutParams();
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
            if (position == 0) {
                marginLayoutParams.topMargin = textView.getContext().getResources().getDimensionPixelSize(R.dimen.spacing);
            } else {
                marginLayoutParams.topMargin = 0;
            }
        }
        // Setting the params again makes the view apply the changed margin.
        textView.setLayoutParams(layoutParams);
    }

    private static final class TextViewViewHolder extends RecyclerView.ViewHolder {

        private final TextView textView;

        private TextViewViewHolder(TextView textView) {
            super(textView);
            this.textView = textView;
        }
    }

    private static final class LargeAlbumWidgetViewHolder extends RecyclerView.ViewHolder {

        private final AlbumWidget widget;

        private LargeAlbumWidgetViewHolder(AlbumWidget widget) {
            super(widget);
            this.widget = widget;
        }
    }

    private static final class SmallAlbumWidgetViewHolder extends RecyclerView.ViewHolder {

        private final SmallAlbumWidget widget;

        private SmallAlbumWidgetViewHolder(SmallAlbumWidget widget) {
            super(widget);
            this.widget = widget;
        }
    }

    /**
     * Keeps no widget reference, since nothing is bound into advertisement rows.
     */
    private static final class AdvertisementWidgetViewHolder extends RecyclerView.ViewHolder {

        private AdvertisementWidgetViewHolder(AdvertisementWidget widget) {
            super(widget);
        }
    }

    private static final class FacebookWidgetViewHolder extends RecyclerView.ViewHolder {

        private final FeedWidget widget;

        private FacebookWidgetViewHolder(FeedWidget widget) {
            super(widget);
            this.widget = widget;
        }
    }
}
