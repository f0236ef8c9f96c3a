/*
 * A fixed loading row: the constructors inflate activities_loading_view into this FrameLayout and
 * give the row full width and content height.
 */
package nl.alvinor.socie.module.allunited.activities.list;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import nl.alvinor.socie.R;

/**
 * The row at the end of a list that shows more items are loading.
 */
public class ActivitiesLoadingView extends FrameLayout {
    private static final String TAG = "ActivitiesLoadingView";

    public ActivitiesLoadingView(@NonNull Context context) {
        this(context, null);
    }

    public ActivitiesLoadingView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.activities_loading_view, this);
        // Set here so the row spans the list's width even when a parent adds it without layout
        // params of its own.
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }
}
