package nl.alvinor.socie.module.sharemoment;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import nl.alvinor.socie.R;

/**
 * The feed's "write a post" row: tapping the text opens the post sheet with the keyboard, tapping
 * the photo button opens it on the media picker instead.
 */
public class WritePostView extends FrameLayout {
    private static final String TAG = "WritePostView";

    private OnWritePostClickListener onWritePostClickListener;

    public WritePostView(@NonNull Context context) {
        this(context, null);
    }

    public WritePostView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.write_post_view, this);
        findViewById(R.id.write_post_text_view).setOnClickListener(v -> onWritePostClick(false));
        findViewById(R.id.write_post_photo_button).setOnClickListener(v -> onWritePostClick(true));
    }

    public void setOnWritePostClickListener(OnWritePostClickListener onWritePostClickListener) {
        this.onWritePostClickListener = onWritePostClickListener;
    }

    private void onWritePostClick(boolean hideKeyboard) {
        if (onWritePostClickListener != null) {
            onWritePostClickListener.onWritePostClick(hideKeyboard);
        }
    }

    public interface OnWritePostClickListener {
        /**
         * hideKeyboard is true for the photo button: the sheet then opens on the media picker.
         */
        void onWritePostClick(boolean hideKeyboard);
    }
}
