/*
 * Hosts a view passed to the constructor inside a black full-screen dialog. onCreateView moves
 * that view from its current parent into a new FrameLayout, and onDestroyView detaches it again so
 * it is free to be attached elsewhere. When no view was given, onViewCreated dismisses the dialog
 * at once.
 */
package nl.alvinor.socie.module.news;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

/**
 * Shows a web page's video full screen: the view the WebView hands over when the video asks for
 * full screen (WebChromeClient.onShowCustomView). It holds a live view, so after recreation it
 * has nothing to show and closes.
 */
public class WebVideoFragment extends DialogFragment {
    private static final String TAG = "WebVideoFragment";

    @Nullable
    private View videoView;

    /**
     * Used by the framework when it recreates the fragment; videoView then stays null, which
     * onViewCreated turns into dismissal.
     */
    public WebVideoFragment() {
        super();
    }

    public WebVideoFragment(@Nullable View videoView) {
        this();
        this.videoView = videoView;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = new Dialog(requireContext(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        FrameLayout frameLayout = new FrameLayout(inflater.getContext());
        if (videoView != null) {
            // A view can have only one parent; adding it while it is still attached elsewhere
            // throws IllegalStateException.
            if (videoView.getParent() instanceof ViewGroup) {
                ((ViewGroup) videoView.getParent()).removeView(videoView);
            }
            frameLayout.addView(videoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        return frameLayout;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (videoView == null) {
            // Allowing state loss lets the dismissal go through even after the state has been
            // saved.
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onDestroyView() {
        // Detached before the dialog's views go, so the same view can be added to another parent
        // afterwards.
        if (videoView != null && videoView.getParent() instanceof ViewGroup) {
            ((ViewGroup) videoView.getParent()).removeView(videoView);
        }
        super.onDestroyView();
    }
}
