package nl.alvinor.socie.module.media.mediaviewer;

/**
 * A media viewer page with its own options; the viewer shows its menu button for such pages.
 */
public interface OnMenuClickListener {
    void onMenuClick();
}
