package nl.alvinor.socie.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import nl.alvinor.socie.R;

/**
 * Separates list rows with a thin line (when made with a Context), with spacing below each row
 * (when made with a spacing in pixels), or with both. Subclasses choose per pair of neighbouring
 * rows, by their view types, whether the line and the spacing show; the last row gets neither
 * unless a subclass allows it, and is then passed RecyclerView.INVALID_TYPE as next view type.
 */
public class SocieDividerDecoration extends RecyclerView.ItemDecoration {
    private static final String TAG = "SocieDividerDecoration";

    private final Paint paint;
    private final int dividerHeight;
    private final int spacing;

    public SocieDividerDecoration(Context context) {
        this(context, 0);
    }

    public SocieDividerDecoration(int spacing) {
        this.paint = null;
        this.dividerHeight = 0;
        this.spacing = spacing;
    }

    public SocieDividerDecoration(Context context, int spacing) {
        this.paint = new Paint();
        this.paint.setColor(ContextCompat.getColor(context, R.color.divider));
        this.dividerHeight = Math.max(1, context.getResources().getDimensionPixelSize(R.dimen.divider_height));
        this.spacing = spacing;
    }

    /**
     * Whether the line below a row of viewType shows, when a row of nextViewType follows.
     */
    protected boolean isDrawableVisible(int viewType, int nextViewType) {
        return nextViewType != RecyclerView.INVALID_TYPE;
    }

    /**
     * Whether the spacing below a row of viewType shows, when a row of nextViewType follows.
     */
    protected boolean isSpacingVisible(int viewType, int nextViewType) {
        return nextViewType != RecyclerView.INVALID_TYPE;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }

        int viewType = getViewType(parent, position);
        int nextViewType = getViewType(parent, position + 1);
        int bottom = 0;
        if (paint != null && isDrawableVisible(viewType, nextViewType)) {
            bottom += dividerHeight;
        }
        if (spacing > 0 && isSpacingVisible(viewType, nextViewType)) {
            bottom += spacing;
        }
        outRect.set(0, 0, 0, bottom);
    }

    @Override
    public void onDraw(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        if (paint == null) {
            return;
        }

        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION
                    || !isDrawableVisible(getViewType(parent, position), getViewType(parent, position + 1))) {
                continue;
            }
            float top = child.getBottom() + child.getTranslationY();
            canvas.drawRect(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), top + dividerHeight, paint);
        }
    }

    private static int getViewType(RecyclerView parent, int position) {
        RecyclerView.Adapter<?> adapter = parent.getAdapter();
        if (adapter == null || position < 0 || position >= adapter.getItemCount()) {
            return RecyclerView.INVALID_TYPE;
        }
        return adapter.getItemViewType(position);
    }
}
