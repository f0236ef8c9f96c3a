/*
 * Draws one TimeIndicatorView over all list content on every draw pass; the view is never attached
 * to the RecyclerView, so it is measured at the parent's size, laid out by hand and drawn straight
 * into the canvas.
 */
package nl.alvinor.socie.module.allunited.courts.tennis_courts;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class TimeIndicatorDecoration extends RecyclerView.ItemDecoration {
    private final TimeIndicatorView timeIndicatorView;

    public TimeIndicatorDecoration(Context context) {
        timeIndicatorView = new TimeIndicatorView(context);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);

        timeIndicatorView.measure(View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY),
                                  View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.EXACTLY));
        int viewHeight = timeIndicatorView.getMeasuredHeight();

        // When the indicator has a child, that child's measured height is used so the layout box
        // fits the child rather than the full parent height.
        if (timeIndicatorView.getChildCount() > 0) {
            viewHeight = timeIndicatorView.getChildAt(0).getMeasuredHeight();
        }

        timeIndicatorView.layout(0, 0, parent.getMeasuredWidth(), viewHeight);

        // Saving and restoring the canvas keeps the translation from affecting anything drawn
        // afterwards.
        c.save();
        c.translate(100, 0);
        timeIndicatorView.draw(c);
        c.restore();
    }
}
