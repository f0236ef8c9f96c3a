/*
 * A RecyclerView decoration that never adds its header to the view tree. On each onDrawOver it
 * asks the listener to fill the header for the adapter position of the topmost child. It then
 * measures and lays the header out by hand to the list's inner width and draws it at the top
 * padding edge, over the rows. The header's content changes as soon as another row becomes the
 * first child.
 */
package nl.alvinor.socie.widget;

import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A sticky header drawn over the top of a list. Before each draw the listener fills the header
 * for the first visible row, e.g. with that row's section title.
 */
public class HeaderItemDecoration<T extends View> extends RecyclerView.ItemDecoration {
    private static final String TAG = "HeaderItemDecoration";

    private final T header;
    private final OnUpdateHeaderListener<T> listener;

    public HeaderItemDecoration(T header, OnUpdateHeaderListener<T> listener) {
        this.header = header;
        this.listener = listener;
        // A TextView header relays out on setText, which reads its layout params.
        if (header.getLayoutParams() == null) {
            header.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    @Override
    public void onDrawOver(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // An empty list draws no header.
        if (parent.getChildCount() == 0) {
            return;
        }

        int position = parent.getChildAdapterPosition(parent.getChildAt(0));
        // A first child that is being removed or not yet bound has no adapter position, so no
        // header is drawn for this frame.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }

        listener.onUpdate(header, position);
        layoutHeader(parent);

        canvas.save();
        // The padding offsets place the header inside the list's content area, not at its outer
        // edge.
        canvas.translate(parent.getPaddingLeft(), parent.getPaddingTop());
        header.draw(canvas);
        canvas.restore();
    }

    private void layoutHeader(RecyclerView parent) {
        int width = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
        int widthSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
        ViewGroup.LayoutParams layoutParams = header.getLayoutParams();
        // A fixed height in the layout params is kept. Otherwise, as with MATCH_PARENT and
        // WRAP_CONTENT, whose constants are negative, the header takes the height it asks for.
        int heightSpec = layoutParams != null && layoutParams.height > 0
                ? View.MeasureSpec.makeMeasureSpec(layoutParams.height, View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        header.measure(widthSpec, heightSpec);
        // Laid out at 0,0 because the canvas is translated to the padding edge before drawing.
        header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
    }

    public interface OnUpdateHeaderListener<T extends View> {
        void onUpdate(T header, int position);
    }
}
