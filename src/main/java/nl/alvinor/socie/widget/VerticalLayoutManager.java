package nl.alvinor.socie.widget;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * A vertical list. Feeds replace their items wholesale, so it runs no predictive item
 * animations.
 */
public class VerticalLayoutManager extends LinearLayoutManager {
    private static final String TAG = "VerticalLayoutManager";

    public VerticalLayoutManager(Context context) {
        super(context, VERTICAL, false);
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        return false;
    }
}
