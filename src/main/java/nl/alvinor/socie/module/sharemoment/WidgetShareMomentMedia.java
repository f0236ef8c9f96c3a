/*
 * Fills a horizontal LinearLayout with tiles for a moment's photos (KeyId) and videos
 * (MomentFile). updateMedia clears the row, merges photos then files into one list, inflates at
 * most MAX_TILES tiles and gives each a click handler; open then branches on the tapped item's
 * type. Photo tiles load an image, large when only one tile is shown and a thumbnail otherwise;
 * video tiles only show the play marker.
 */
package nl.alvinor.socie.module.sharemoment;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import nl.alvinor.socie.ActPhotos;
import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.helper.ImageHelper;
import nl.alvinor.socie.model.File;
import nl.alvinor.socie.model.MomentFile;
import nl.alvinor.socie.model.nested.KeyId;
import nl.alvinor.socie.module.media.mediaviewer.MediaViewerFragment;
import nl.alvinor.socie.util.Util;

/**
 * A moment's photos and videos as a row of up to three tiles; the last tile counts what does not
 * fit ("+2"). A tap on a photo opens the moment's photos (ActPhotos), on a video the media viewer.
 */
public class WidgetShareMomentMedia extends LinearLayout {
    private static final String TAG = "WidgetShareMomentMedia";
    /**
     * The most tiles a row shows; items beyond this are only counted on the last tile.
     */
    private static final int MAX_TILES = 3;

    public WidgetShareMomentMedia(@NonNull Context context) {
        this(context, null);
    }

    public WidgetShareMomentMedia(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
    }

    /**
     * Photos first, then videos, in the order given.
     */
    public void updateMedia(List<KeyId> images, List<MomentFile> files) {
        // Clearing first lets the same widget be bound again without adding to the previous tiles.
        removeAllViews();

        // Photos are kept apart from the merged list because a tap on any photo hands over every
        // photo, not only the visible ones.
        ArrayList<KeyId> photos = new ArrayList<>();
        if (images != null) {
            photos.addAll(images);
        }
        ArrayList<Serializable> items = new ArrayList<>(photos);
        if (files != null) {
            items.addAll(files);
        }

        // Example: 2 images and 3 files give 5 items and 3 tiles (both photos and the first
        // video), and the third tile shows "+2".
        int tiles = Math.min(items.size(), MAX_TILES);
        for (int i = 0; i < tiles; i++) {
            View tile = LayoutInflater.from(getContext()).inflate(R.layout.widget_share_moment_media_item, this, false);
            Serializable item = items.get(i);
            if (item instanceof MomentFile) {
                tile.findViewById(R.id.media_play_text_view).setVisibility(VISIBLE);
            } else {
                SimpleDraweeView imageView = tile.findViewById(R.id.media_image_view);
                String imageId = ((KeyId) item).get_id();
                // A lone tile takes the large image; two or three tiles use thumbnails.
                imageView.setImageURI(tiles == 1 ? ImageHelper.getLargeImageById(getContext(), imageId) : ImageHelper.getThumbImageById(getContext(), imageId));
            }

            // hidden is 0 when all items fit, so the count appears only with more than three
            // items.
            int hidden = items.size() - tiles;
            if (i == tiles - 1 && hidden > 0) {
                TextView countTextView = tile.findViewById(R.id.media_count_text_view);
                countTextView.setText(getContext().getString(R.string.common_prefix_plus, String.valueOf(hidden)));
                countTextView.setVisibility(VISIBLE);
            }

            // item is a new local each pass, so each tile's listener keeps its own item.
            tile.setOnClickListener(v -> open(item, photos));
            addView(tile);
        }
    }

    private void open(Serializable item, ArrayList<KeyId> photos) {
        if (item instanceof MomentFile) {
            // The video page finds the file in DataController.
            File file = new File();
            file._id = ((MomentFile) item).get_id();
            DataController.getInstance().addFile(file);
            FragmentActivity activity = (FragmentActivity) Util.getActivityByContext(getContext());
            // The viewer gets a list holding only the tapped video, not the moment's other files.
            MediaViewerFragment.newInstance(new ArrayList<>(Collections.singletonList(item))).show(activity.getSupportFragmentManager(), "MEDIA_VIEWER");
        } else {
            Intent intent = new Intent(getContext(), ActPhotos.class);
            // ActPhotos receives all of the moment's photos under "keyIds"; no position of the
            // tapped photo is passed.
            intent.putParcelableArrayListExtra("keyIds", photos);
            getContext().startActivity(intent);
        }
    }
}
