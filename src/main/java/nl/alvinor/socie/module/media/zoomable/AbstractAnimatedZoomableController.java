package nl.alvinor.socie.module.media.zoomable;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;

import androidx.annotation.Nullable;

/**
 * Zoom and pan of an image inside its view, kept within limits: the scale between 1 and
 * MAX_SCALE, and the image covering the view where it is large enough (centred where not).
 * Subclasses move to a new transform, with or without animation.
 */
public abstract class AbstractAnimatedZoomableController implements ZoomableController {

    public static final int LIMIT_NONE = 0;
    public static final int LIMIT_TRANSLATION_X = 1;
    public static final int LIMIT_TRANSLATION_Y = 2;
    public static final int LIMIT_SCALE = 4;
    public static final int LIMIT_ALL = LIMIT_TRANSLATION_X | LIMIT_TRANSLATION_Y | LIMIT_SCALE;

    private static final float MIN_SCALE = 1f;
    private static final float MAX_SCALE = 4f;

    /** Told of every change, to redraw. */
    public interface Listener {
        void onTransformChanged(Matrix transform);
    }

    private final Matrix transform = new Matrix();
    private final RectF imageBounds = new RectF();
    private final RectF viewBounds = new RectF();
    private final float[] values = new float[9];
    @Nullable
    private Listener listener;

    public void setListener(@Nullable Listener listener) {
        this.listener = listener;
    }

    /** The image's bounds in the unzoomed view; the view bounds are used while these are empty. */
    public void setImageBounds(RectF bounds) {
        imageBounds.set(bounds);
    }

    public void setViewBounds(RectF bounds) {
        viewBounds.set(bounds);
    }

    @Override
    public float getScaleFactor() {
        transform.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    @Override
    public Matrix getTransform() {
        return transform;
    }

    /**
     * A point of the view (as shown, zoomed) as a point of the image, relative to its size: (0, 0)
     * is the image's top left, (1, 1) its bottom right.
     */
    public PointF mapViewToImage(PointF viewPoint) {
        float[] point = {viewPoint.x, viewPoint.y};
        Matrix inverse = new Matrix();
        transform.invert(inverse);
        inverse.mapPoints(point);
        RectF bounds = getImageBounds();
        return new PointF((point[0] - bounds.left) / bounds.width(), (point[1] - bounds.top) / bounds.height());
    }

    /**
     * Zooms to scale so that the image point (relative, as mapViewToImage gives) lands on the view
     * point, within the limits of limitFlags, over durationMs; then runs onAnimationComplete.
     */
    public void zoomToPoint(float scale, PointF imagePoint, PointF viewPoint, int limitFlags, long durationMs,
                            @Nullable Runnable onAnimationComplete) {
        RectF bounds = getImageBounds();
        float x = bounds.left + imagePoint.x * bounds.width();
        float y = bounds.top + imagePoint.y * bounds.height();
        Matrix target = new Matrix();
        target.setScale(scale, scale);
        target.postTranslate(viewPoint.x - x * scale, viewPoint.y - y * scale);
        limit(target, limitFlags);
        setTransformAnimated(target, durationMs, onAnimationComplete);
    }

    /** Pinch: scales by factor around the focus point, within all limits. */
    public void zoomBy(float factor, float focusX, float focusY) {
        transform.postScale(factor, factor, focusX, focusY);
        limit(transform, LIMIT_ALL);
        onTransformChanged();
    }

    /** Pan: moves by the distance, within all limits. */
    public void translateBy(float dx, float dy) {
        transform.postTranslate(dx, dy);
        limit(transform, LIMIT_ALL);
        onTransformChanged();
    }

    /** Moves to newTransform over durationMs (at once when 0), then runs onAnimationComplete. */
    protected abstract void setTransformAnimated(Matrix newTransform, long durationMs, @Nullable Runnable onAnimationComplete);

    /** Sets the transform at once (subclasses call this for each animation step). */
    protected void setTransform(Matrix newTransform) {
        transform.set(newTransform);
        onTransformChanged();
    }

    private void onTransformChanged() {
        if (listener != null) {
            listener.onTransformChanged(transform);
        }
    }

    private RectF getImageBounds() {
        return imageBounds.isEmpty() ? viewBounds : imageBounds;
    }

    private void limit(Matrix matrix, int limitFlags) {
        if ((limitFlags & LIMIT_SCALE) != 0) {
            matrix.getValues(values);
            float scale = values[Matrix.MSCALE_X];
            float limited = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale));
            if (limited != scale) {
                matrix.postScale(limited / scale, limited / scale, viewBounds.centerX(), viewBounds.centerY());
            }
        }

        RectF shown = new RectF(getImageBounds());
        matrix.mapRect(shown);
        float dx = (limitFlags & LIMIT_TRANSLATION_X) != 0 ? offset(shown.left, shown.right, viewBounds.left, viewBounds.right) : 0;
        float dy = (limitFlags & LIMIT_TRANSLATION_Y) != 0 ? offset(shown.top, shown.bottom, viewBounds.top, viewBounds.bottom) : 0;
        matrix.postTranslate(dx, dy);
    }

    /** The move that keeps [start, end] over [min, max], or centred on it when smaller. */
    private static float offset(float start, float end, float min, float max) {
        if (end - start <= max - min) {
            return (min + max) / 2 - (start + end) / 2;
        } else if (start > min) {
            return min - start;
        } else if (end < max) {
            return max - end;
        }
        return 0;
    }
}
