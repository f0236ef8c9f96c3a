/*
 * Draws a Fresco drawee image through an AnimatedZoomableController's transform. The controller's
 * listener invalidates the view, and onDraw concatenates the transform before the normal drawing.
 * Touches feed a ScaleGestureDetector for pinch zoom and move the image with one finger while it
 * is zoomed in. The image and view bounds are pushed to the controller on every layout and when
 * the final image is set, because its limits depend on them.
 */
package nl.alvinor.socie.module.media.zoomable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.annotation.Nullable;

import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;

/**
 * A drawee view whose image can be zoomed (pinch, or zoomToPoint of its controller) and panned
 * while zoomed. The touch listener set on it sees touches first.
 */
public class ZoomableDraweeView extends SimpleDraweeView {
    private static final String TAG = "ZoomableDraweeView";

    private AnimatedZoomableController zoomableController;
    private ScaleGestureDetector scaleGestureDetector;
    private float lastX;
    private float lastY;

    public ZoomableDraweeView(Context context) {
        super(context);
        init();
    }

    public ZoomableDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        zoomableController = new AnimatedZoomableController();
        zoomableController.setListener(transform -> invalidate());
        scaleGestureDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The detector's factor is relative to the previous scale event, so zoomBy
                // multiplies it onto the current scale. For example, 1.1 applied to scale 2 gives
                // 2.2, and the controller caps the result at 4.
                zoomableController.zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
    }

    public ZoomableController getZoomableController() {
        return zoomableController;
    }

    /** Also learns when the image is in, to know its bounds. */
    @Override
    public void setController(@Nullable DraweeController draweeController) {
        super.setController(draweeController);
        if (draweeController instanceof AbstractDraweeController) {
            ((AbstractDraweeController<?, ImageInfo>) draweeController).addControllerListener(new BaseControllerListener<ImageInfo>() {
                @Override
                public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable animatable) {
                    updateBounds();
                }
            });
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        updateBounds();
    }

    private void updateBounds() {
        RectF imageBounds = new RectF();
        // The actual image bounds are empty until an image is drawn. While they are empty, the
        // controller falls back to the view bounds.
        getHierarchy().getActualImageBounds(imageBounds);
        zoomableController.setImageBounds(imageBounds);
        zoomableController.setViewBounds(new RectF(0, 0, getWidth(), getHeight()));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Saving and restoring the canvas keeps the zoom transform from reaching anything drawn
        // after this view.
        int saveCount = canvas.save();
        canvas.concat(zoomableController.getTransform());
        super.onDraw(canvas);
        canvas.restoreToCount(saveCount);
    }

    /** Pinch zooms; one finger pans while zoomed. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleGestureDetector.onTouchEvent(event);
        // Panning needs a single finger, no pinch in progress and a scale above 1, so at full view
        // one-finger moves do not shift the image.
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1
                && !scaleGestureDetector.isInProgress() && zoomableController.getScaleFactor() > 1f) {
            zoomableController.translateBy(event.getX() - lastX, event.getY() - lastY);
        }
        // The last position is stored on every event, including the down event, so the first move
        // is measured from where the finger touched.
        lastX = event.getX();
        lastY = event.getY();
        // Every event is consumed so the view keeps receiving the rest of the gesture.
        return true;
    }
}
