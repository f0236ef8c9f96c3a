package nl.alvinor.socie.module.media.zoomable;

import android.graphics.Matrix;

/**
 * The zoom state of a ZoomableDraweeView: the transform applied to its image.
 */
public interface ZoomableController {

    /** The current zoom; 1 shows the whole image. */
    float getScaleFactor();

    /** The transform from the unzoomed view to the screen; do not change it. */
    Matrix getTransform();
}
