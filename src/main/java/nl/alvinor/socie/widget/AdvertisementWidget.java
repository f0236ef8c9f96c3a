/*
 * A FrameLayout that inflates widget_advertisement into itself, and first initialises Fresco if
 * that has not happened yet.
 */
package nl.alvinor.socie.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.drawee.backends.pipeline.Fresco;

import nl.alvinor.socie.R;

/**
 * A module's advertisement banner (layout widget_advertisement); AdvertisementHelper fills it.
 */
public class AdvertisementWidget extends FrameLayout {
    private static final String TAG = "AdvertisementWidget";

    public AdvertisementWidget(@NonNull Context context) {
        this(context, null);
    }

    public AdvertisementWidget(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // The check keeps each further widget from initialising Fresco again. The application
        // context is used so Fresco is not tied to this view's context. Initialisation happens
        // before the layout is inflated.
        if (!Fresco.hasBeenInitialized()) {
            Fresco.initialize(getContext().getApplicationContext());
        }
        inflate(getContext(), R.layout.widget_advertisement, this);
    }
}
