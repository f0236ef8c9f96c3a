package nl.alvinor.socie.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;

import nl.alvinor.socie.R;

/**
 * An avatar: placeholder letters (or an icon glyph) on a coloured tile, covered by the image once
 * one loads. Corners are rounded by a fixed radius, by a share of the size, or fully round.
 */
public class WidgetAvatar extends FrameLayout {
    private static final String TAG = "WidgetAvatar";

    private TextView placeholderTextView;
    private SimpleDraweeView imageView;
    private final GradientDrawable background = new GradientDrawable();

    /**
     * The corner radius as a share of the smaller side, or a negative value when borderRadius
     * (pixels) applies.
     */
    private float borderRadiusPercentage = -1;
    private float borderRadius;

    public WidgetAvatar(@NonNull Context context) {
        this(context, null);
    }

    public WidgetAvatar(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        if (!Fresco.hasBeenInitialized()) {
            Fresco.initialize(getContext().getApplicationContext());
        }
        inflate(getContext(), R.layout.widget_avatar, this);
        placeholderTextView = findViewById(R.id.widget_avatar_placeholder);
        imageView = findViewById(R.id.widget_avatar_image);

        background.setColor(ContextCompat.getColor(getContext(), R.color.bgAvatar));
        setBackground(background);
    }

    /**
     * Colours the placeholder tile.
     */
    @Override
    public void setBackgroundColor(int color) {
        background.setColor(color);
    }

    /**
     * A corner radius in dp.
     */
    public void setBorderRadius(float radius) {
        borderRadiusPercentage = -1;
        borderRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, radius, getResources().getDisplayMetrics());
        updateCorners();
    }

    /**
     * A corner radius as a share of the avatar's smaller side: 0.5 is round.
     */
    public void setBorderRadiusPercentage(float percentage) {
        borderRadiusPercentage = percentage;
        updateCorners();
    }

    public void setBorderRadiusRounded() {
        setBorderRadiusPercentage(0.5f);
    }

    /**
     * Loads the image; null or "" clears it, so the placeholder shows.
     */
    public void setImageURI(String url) {
        imageView.setImageURI(TextUtils.isEmpty(url) ? null : url);
    }

    public void setScaleType(ScalingUtils.ScaleType scaleType) {
        imageView.getHierarchy().setActualImageScaleType(scaleType);
    }

    public void setPlaceholderText(String text) {
        setPlaceholderText(text, false);
    }

    /**
     * isIcon: the text is a Font Awesome glyph, shown in the solid icon font.
     */
    public void setPlaceholderText(String text, boolean isIcon) {
        placeholderTextView.setTypeface(isIcon ? ResourcesCompat.getFont(getContext(), R.font.fontawesome_solid) : null);
        placeholderTextView.setText(text);
    }

    public void setPlaceholderText(@StringRes int text, boolean isIcon) {
        setPlaceholderText(getContext().getString(text), isIcon);
    }

    public void setPlaceholderTextColor(int color) {
        placeholderTextView.setTextColor(color);
    }

    /**
     * A text size in pixels.
     */
    public void setPlaceholderTextSize(float size) {
        placeholderTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        updateCorners();
    }

    private void updateCorners() {
        float radius = borderRadiusPercentage >= 0
                ? borderRadiusPercentage * Math.min(getWidth(), getHeight())
                : borderRadius;
        background.setCornerRadius(radius);
        imageView.getHierarchy().setRoundingParams(RoundingParams.fromCornersRadius(radius));
        invalidate();
    }
}
