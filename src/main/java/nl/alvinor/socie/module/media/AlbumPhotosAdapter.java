/*
 * Lists an album's contents for a RecyclerView, with a header at position 0 followed by one row
 * per stored item. The header shows the album and carries the add-photos listener. Each later
 * position maps to items at position minus 1 and uses a photo widget for AlbumPhotosResponse items
 * or a media item widget for MediaItem items. Photo and media widgets receive the whole item list
 * plus their index, not a single item.
 */
package nl.alvinor.socie.module.media;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

import nl.alvinor.socie.model.AlbumPhotosResponse;
import nl.alvinor.socie.model.MediaAlbum;
import nl.alvinor.socie.model.MediaItem;

public class AlbumPhotosAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int ALBUM_HEADER_VIEW_TYPE = 1;
    private static final int PHOTO_VIEW_TYPE = 2;
    private static final int MEDIA_ITEM_VIEW_TYPE = 3;

    /**
     * Holds no header entry; the header exists only through the +1 offsets in getItemCount,
     * getItemViewType and onBindViewHolder.
     */
    private final ArrayList<Serializable> items;
    private final String moduleId;

    private MediaAlbum album;
    private View.OnClickListener onAddPhotosClickListener;

    public AlbumPhotosAdapter(String moduleId) {
        items = new ArrayList<>();
        this.moduleId = moduleId;
    }

    public void setAlbum(MediaAlbum album) {
        this.album = album;
        // Only the header shows the album, so only position 0 is refreshed here; photo rows are
        // not rebound by this call.
        notifyItemChanged(0);
    }

    public void setItems(Collection<? extends Serializable> objects) {
        items.clear();
        items.addAll(objects);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == ALBUM_HEADER_VIEW_TYPE) {
            AlbumHeaderView albumHeaderView = new AlbumHeaderView(parent.getContext());
            return new AlbumHeaderViewHolder(albumHeaderView);
        } else {
            RecyclerView.ViewHolder holder;

            if (viewType == PHOTO_VIEW_TYPE) {
                PhotoWidget photoWidget = new PhotoWidget(parent.getContext());
                holder = new PhotoWidgetViewHolder(photoWidget);
            } else {
                MediaItemWidget mediaItemWidget = new MediaItemWidget(parent.getContext());
                holder = new MediaItemWidgetViewHolder(mediaItemWidget);
            }

            // Photo and media cells fill both dimensions their parent offers, while the header
            // keeps whatever params it has.
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            holder.itemView.setLayoutParams(layoutParams);

            return holder;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (position < getItemCount()) {
            // Position 1 maps to items index 0. For the header at position 0 this is -1, which the
            // header branch never uses.
            int itemIndex = position - 1;

            if (holder instanceof AlbumHeaderViewHolder) {
                AlbumHeaderViewHolder albumHeaderViewHolder = (AlbumHeaderViewHolder) holder;
                albumHeaderViewHolder.view.setAlbum(album);
                albumHeaderViewHolder.view.setOnAddPhotosClickListener(onAddPhotosClickListener);
            } else if (holder instanceof PhotoWidgetViewHolder) {
                PhotoWidgetViewHolder photoWidgetViewHolder = (PhotoWidgetViewHolder) holder;
                // For example, the cell at position 3 gets the full list with index 2.
                photoWidgetViewHolder.widget.setPhoto(moduleId, album, items, itemIndex);
            } else if (holder instanceof MediaItemWidgetViewHolder) {
                MediaItemWidgetViewHolder mediaItemWidgetViewHolder = (MediaItemWidgetViewHolder) holder;
                mediaItemWidgetViewHolder.widget.setMediaItem(moduleId, album, items, itemIndex);
            }
        }
    }

    @Override
    public int getItemCount() {
        // One more than the stored items to make room for the header, so an empty list still shows
        // the header alone.
        return items.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is always the header. An item of any other class also falls through to the
        // header type, so it is shown as a header view rather than a cell.
        if (position > 0) {
            Serializable item = items.get(position - 1);
            if (item instanceof AlbumPhotosResponse) {
                return PHOTO_VIEW_TYPE;
            } else if (item instanceof MediaItem) {
                return MEDIA_ITEM_VIEW_TYPE;
            }
        }
        return ALBUM_HEADER_VIEW_TYPE;
    }

    public void setOnAddPhotosClickListener(View.OnClickListener listener) {
        onAddPhotosClickListener = listener;
    }

    private static final class AlbumHeaderViewHolder extends RecyclerView.ViewHolder {

        private final AlbumHeaderView view;

        private AlbumHeaderViewHolder(AlbumHeaderView view) {
            super(view);
            this.view = view;
        }
    }

    private static final class PhotoWidgetViewHolder extends RecyclerView.ViewHolder {

        private final PhotoWidget widget;

        private PhotoWidgetViewHolder(PhotoWidget widget) {
            super(widget);
            this.widget = widget;
        }
    }

    private static final class MediaItemWidgetViewHolder extends RecyclerView.ViewHolder {

        private final MediaItemWidget widget;

        private MediaItemWidgetViewHolder(MediaItemWidget widget) {
            super(widget);
            this.widget = widget;
        }
    }
}
