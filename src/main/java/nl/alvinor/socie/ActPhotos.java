/*
 * Pages through full-screen photos, one per KeyId in the keyIds extra, with a label showing the
 * current position. PhotosAdapter builds a Fresco view per page from the file URL of that id. The
 * page-change listener and the initial call both pass the page index to updatePosition, which
 * formats the label from the same keyIds list.
 */
package nl.alvinor.socie;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

import nl.alvinor.socie.helper.FileHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.model.nested.KeyId;

/**
 * A pager over photos given as the Parcelable ArrayList extra keyIds (file ids).
 */
public class ActPhotos extends AppCompatActivity {
    private static final String TAG = "ActPhotos";

    /**
     * This list is shared by the adapter and the position label, and it is never null after
     * onCreate.
     */
    private ArrayList<KeyId> keyIds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_photos);
        ToolbarHelper.init(this, null, getResources().getColor(R.color.bgDark));

        keyIds = getIntent().getParcelableArrayListExtra("keyIds");
        // A missing extra becomes an empty list, so the pager shows no pages and the label stays
        // empty.
        if (keyIds == null) {
            keyIds = new ArrayList<>();
        }

        ViewPager viewPager = findViewById(R.id.view_pager);
        viewPager.setAdapter(new PhotosAdapter());
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updatePosition(position);
            }
        });
        // The page-change listener only fires when the page changes, so the label for the first
        // page is set here.
        updatePosition(0);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    private void updatePosition(int position) {
        TextView positionTextView = findViewById(R.id.position_text_view);
        // The label is one-based. For example, position 0 of 3 photos passes 1 and 3 to
        // start_photo_position.
        positionTextView.setText(keyIds.isEmpty() ? "" : getString(R.string.start_photo_position, position + 1, keyIds.size()));
    }

    private final class PhotosAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return keyIds.size();
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // A fresh view is built for each page the pager asks for. Fresco loads the image from
            // the URL that FileHelper derives from the file id.
            SimpleDraweeView photoView = new SimpleDraweeView(container.getContext());
            // FIT_CENTER keeps the whole photo visible at its own aspect ratio.
            photoView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
            photoView.setImageURI(FileHelper.getFileUrl(keyIds.get(position).get_id()));
            container.addView(photoView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return photoView;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // The object to remove is the view returned by instantiateItem, which is why
            // isViewFromObject can compare by identity.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }
    }
}
