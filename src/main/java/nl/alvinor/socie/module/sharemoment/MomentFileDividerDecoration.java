/*
 * Adds a left gap of half-spacing size before every item of a RecyclerView except the first, so
 * items sit apart without a gap at the start of the row.
 */
package nl.alvinor.socie.module.sharemoment;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import nl.alvinor.socie.R;

/**
 * Spaces the documents of a moment's horizontal file list apart.
 */
public class MomentFileDividerDecoration extends RecyclerView.ItemDecoration {
    private static final String TAG = "MomentFileDividerDecoration";

    private final int spacing;

    public MomentFileDividerDecoration(Context context) {
        spacing = context.getResources().getDimensionPixelSize(R.dimen.spacing_half);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Position 0 gets no offset, and neither does a view whose adapter position is NO_POSITION
        // (-1), since neither is above zero.
        if (parent.getChildAdapterPosition(view) > 0) {
            outRect.left = spacing;
        }
    }
}
