/*
 * Gives every grid item except the header the same margin on all four sides through
 * getItemOffsets.
 */
package nl.alvinor.socie.module.media;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import nl.alvinor.socie.R;

/**
 * A thin gap around every photo of the album grid; the header (position 0) has none.
 */
public class AlbumDividerDecoration extends RecyclerView.ItemDecoration {
    private static final String TAG = "AlbumDividerDecoration";

    private final int halfSpacing;

    public AlbumDividerDecoration(Context context) {
        // Half the spacing per side, because two neighbours each add their half: with 8px spacing
        // each side gets 4px and adjacent photos end up 8px apart; an odd value such as 7 gives 3
        // per side through integer division.
        halfSpacing = context.getResources().getDimensionPixelSize(R.dimen.media_photo_spacing) / 2;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Position 0 is the header; a view with no adapter position (-1, e.g. while being removed)
        // also gets no offsets.
        if (parent.getChildAdapterPosition(view) > 0) {
            outRect.set(halfSpacing, halfSpacing, halfSpacing, halfSpacing);
        } else {
            outRect.setEmpty();
        }
    }
}
