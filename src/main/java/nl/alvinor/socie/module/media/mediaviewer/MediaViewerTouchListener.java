/*
 * Turns touches on a media page's foreground view into viewer gestures: a vertical drag slides the
 * view and fades the backdrop and overlays, a fast vertical fling throws the view off screen, a
 * single tap toggles the overlays, and a double tap zooms. onTouch feeds every event to a
 * GestureDetector that calls back into this same object. Events the detector does not consume
 * either reset the views on release or decide whether the ViewPager2 may page. isBlockedByScroll
 * is shared by onScroll, onTouch and resetViews to keep paging off for the rest of a vertical
 * drag.
 */
package nl.alvinor.socie.module.media.mediaviewer;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.PointF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import nl.alvinor.socie.R;
import nl.alvinor.socie.module.media.zoomable.AbstractAnimatedZoomableController;
import nl.alvinor.socie.module.media.zoomable.ZoomableController;
import nl.alvinor.socie.module.media.zoomable.ZoomableDraweeView;

public class MediaViewerTouchListener extends GestureDetector.SimpleOnGestureListener implements View.OnTouchListener {

    /**
     * Duration in milliseconds used by every fade, slide and zoom animation in this class.
     */
    private static final int ANIMATION_DURATION = 200;
    /**
     * Minimum vertical fling speed, in the pixels per second that GestureDetector reports, needed
     * to throw the view away; slower flings fall through to the default handler.
     */
    private static final int MOVE_OF_SCREEN_MINIMAL_VELOCITY_Y = 500;
    /**
     * Scale a double tap zooms to from the unzoomed state.
     */
    private static final float DOUBLE_TAP_ZOOM_FACTOR = 2;

    private final Fragment fragment;
    private final View foregroundView;
    private final View backgroundView;
    private final View[] overlayViews;
    private final GestureDetector detector;
    private final ViewPager2 viewPager;
    private boolean isBlockedByScroll;

    public MediaViewerTouchListener(
            Fragment fragment,
            View foregroundView,
            View backgroundView,
            View... overlayViews
    ) {
        this.fragment = fragment;
        // The fragment's view must already exist when this runs, because the pager is looked up
        // inside it.
        this.viewPager = fragment.getView().findViewById(R.id.view_pager);
        this.foregroundView = foregroundView;
        this.backgroundView = backgroundView;
        // The array is copied, so later writes to the caller's array do not change which views
        // fade.
        this.overlayViews = overlayViews.clone();
        // The detector reports its gestures back to this listener's overrides.
        this.detector = new GestureDetector(this.foregroundView.getContext(), this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // A release that ends in a fling handled here returns true, so resetViews below does not
        // undo the throw-away animation.
        if (this.detector.onTouchEvent(event)) {
            return true;
        }

        // When zoomed, a release resets nothing, since no vertical drag could have moved the view.
        if ((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) && !this.isZoomed()) {
            this.resetViews();
            return true;
        }

        // Paging is only allowed while not dragging vertically and not zoomed in
        if (this.foregroundView instanceof ZoomableDraweeView) {
            ZoomableController controller = ((ZoomableDraweeView) this.foregroundView).getZoomableController();
            // For example, a scale factor of 1.5 turns paging off even when no drag is in
            // progress.
            this.viewPager.setUserInputEnabled(!(this.isBlockedByScroll || controller.getScaleFactor() > 1f));
        }

        return v.performClick();
    }

    /**
     * Puts everything back after a drag: paging on, flag cleared, view slid back to translation 0,
     * and backdrop and overlays faded to full alpha.
     */
    private void resetViews() {
        this.viewPager.setUserInputEnabled(true);
        this.isBlockedByScroll = false;
        this.foregroundView.animate().translationY(0f).setDuration(ANIMATION_DURATION).start();
        this.backgroundView.animate().alpha(1f).setDuration(ANIMATION_DURATION).start();
        for (View view : this.overlayViews) {
            view.animate().alpha(1f).setDuration(ANIMATION_DURATION).start();
        }
    }

    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        // Each overlay toggles on its own state: alpha exactly 0 fades in, and any other value,
        // including one mid-fade, fades out.
        for (View view : this.overlayViews) {
            if (view.getAlpha() == 0f) {
                view.animate().alpha(1f).setDuration(ANIMATION_DURATION).start();
            } else {
                view.animate().alpha(0f).setDuration(ANIMATION_DURATION).start();
            }
        }
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

        // Only a single-finger, mostly vertical drag while not zoomed moves the view; for example,
        // distanceX 3 and distanceY 8 qualifies, while pinches and sideways drags go to the
        // default handler.
        if (e2.getPointerCount() == 1 && Math.abs(distanceY) > Math.abs(distanceX) && !this.isZoomed()) {
            this.viewPager.setUserInputEnabled(false);
            this.isBlockedByScroll = true;
            // This is the screen Y of the finger minus the screen Y of the first touch. For
            // example, a touch that began at raw 300 with the finger now at raw 450 gives a
            // translation of 150.
            this.foregroundView.setTranslationY(e2.getRawY() - e1.getRawY());
            this.updateBackgroundAlpha();
            return true;
        } else {
            return super.onScroll(e1, e2, distanceX, distanceY);
        }
    }

    /**
     * Counts as zoomed only for an animated zoomable controller scaled above 1; any other
     * foreground view is never zoomed.
     */
    private boolean isZoomed() {
        if (this.foregroundView instanceof ZoomableDraweeView) {
            ZoomableController controller = ((ZoomableDraweeView) this.foregroundView).getZoomableController();
            return (controller instanceof AbstractAnimatedZoomableController) && (controller.getScaleFactor() > 1f);
        }
        return false;
    }

    private void updateBackgroundAlpha() {
        // The lower the alpha value, the more you can see through the background
        float backgroundAlpha = 1 - Math.abs(this.foregroundView.getTranslationY()) / (this.foregroundView.getHeight() / 2f);
        this.backgroundView.setAlpha(backgroundAlpha);

        for (View view : this.overlayViews) {
            // Dividing by a quarter of the height makes overlays fade twice as fast; with the same
            // height of 1000 and translation of 250, they reach 0.
            float overlayViewAlpha = 1 - Math.abs(this.foregroundView.getTranslationY()) / (this.foregroundView.getHeight() / 4f);
            view.setAlpha(overlayViewAlpha);
        }
    }

    @Override
    public boolean onDoubleTap(MotionEvent event) {

        if (this.foregroundView instanceof ZoomableDraweeView) {
            ZoomableController controller = ((ZoomableDraweeView) this.foregroundView).getZoomableController();

            if (controller instanceof AbstractAnimatedZoomableController) {
                // Any zoom above 1, such as 1.3, returns to 1; otherwise the view zooms to 2.
                float newScaleFactor = controller.getScaleFactor() > 1 ? 1f : DOUBLE_TAP_ZOOM_FACTOR;
                AbstractAnimatedZoomableController animatedZoomableController = (AbstractAnimatedZoomableController) controller;

                PointF scaleCenterIn = new PointF(event.getX(), event.getY());
                // The tapped view point is mapped into image coordinates, so that image point
                // stays under the finger while zooming.
                PointF scaleCenterOut = animatedZoomableController.mapViewToImage(scaleCenterIn);
                animatedZoomableController.zoomToPoint(newScaleFactor, scaleCenterOut, scaleCenterIn, AbstractAnimatedZoomableController.LIMIT_ALL, ANIMATION_DURATION, null);
                return true;
            }
        }

        return super.onDoubleTap(event);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

        // For example, velocityY -1200 and velocityX 300 is vertical and fast enough, so the view
        // is thrown upward.
        if (Math.abs(velocityY) > Math.abs(velocityX) && Math.abs(velocityY) > MOVE_OF_SCREEN_MINIMAL_VELOCITY_Y && !this.isZoomed()) {
            // The first touch's raw Y minus the last touch's raw Y is positive when the finger
            // moved up.
            this.moveOutOfScreenAndGoBack(e1.getRawY() - e2.getRawY());
            return true;
        } else {
            return super.onFling(e1, e2, velocityX, velocityY);
        }
    }

    /**
     * Animates the view's absolute y, not its translation, to one full view height off screen, and
     * fades the backdrop and overlays out at the same time.
     */
    private void moveOutOfScreenAndGoBack(float upwardDistance) {
        int viewHeight = this.foregroundView.getHeight();
        // For example, with a height of 1600 and an upward distance of 300, the destination is
        // -1600.
        int destY = upwardDistance > 0 ? -viewHeight : viewHeight;
        this.foregroundView.animate()
                .y(destY)
                .setDuration(ANIMATION_DURATION)
                .setListener(new MoveOutOfScreenAnimatorListener())
                .start();

        this.backgroundView.animate().alpha(0f).setDuration(ANIMATION_DURATION).start();
        for (View view : this.overlayViews) {
            view.animate().alpha(0f).setDuration(ANIMATION_DURATION).start();
        }
    }

    /**
     * When the throw finishes, only a DialogFragment host is dismissed; other fragments are left
     * as they are.
     */
    private class MoveOutOfScreenAnimatorListener extends AnimatorListenerAdapter {

        @Override
        public void onAnimationEnd(Animator animation) {
            if (fragment instanceof DialogFragment) {
                ((DialogFragment) fragment).dismiss();
            }
        }
    }
}
