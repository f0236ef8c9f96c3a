/*
 * Implements setTransformAnimated by blending all nine values of the current and target matrices.
 * A decelerating animator runs from 0 to 1, and each blended matrix goes through setTransform,
 * which notifies the listener. A new call cancels any animation still running.
 */
package nl.alvinor.socie.module.media.zoomable;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Matrix;
import android.view.animation.DecelerateInterpolator;

import androidx.annotation.Nullable;

/**
 * Moves between transforms with a ValueAnimator, blending each matrix value.
 */
public class AnimatedZoomableController extends AbstractAnimatedZoomableController {
    private static final String TAG = "AnimatedZoomableController";

    @Nullable
    private ValueAnimator animator;

    @Override
    protected void setTransformAnimated(Matrix newTransform, long durationMs, @Nullable Runnable onAnimationComplete) {
        // Cancelling also fires the old animator's onAnimationEnd, so its completion runnable
        // still runs before the new move starts.
        if (animator != null) {
            animator.cancel();
        }
        // A duration of zero or less jumps at once and runs the callback synchronously.
        if (durationMs <= 0) {
            setTransform(newTransform);
            if (onAnimationComplete != null) {
                onAnimationComplete.run();
            }
            return;
        }

        float[] start = new float[9];
        float[] end = new float[9];
        // The start is the current transform, so a move that replaces a cancelled one continues
        // from wherever the old one stopped.
        getTransform().getValues(start);
        newTransform.getValues(end);
        float[] current = new float[9];
        // One Matrix is reused for every step. This works because setTransform copies its values
        // into the controller's own matrix.
        Matrix step = new Matrix();

        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMs);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(animation -> {
            float fraction = (float) animation.getAnimatedValue();
            for (int i = 0; i < 9; i++) {
                // A plain linear blend of each value. For example, scale 1 to 3 at fraction 0.5
                // gives 1 + 2 × 0.5 = 2.
                current[i] = start[i] + (end[i] - start[i]) * fraction;
            }
            step.setValues(current);
            setTransform(step);
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (onAnimationComplete != null) {
                    onAnimationComplete.run();
                }
            }
        });
        animator.start();
    }
}
