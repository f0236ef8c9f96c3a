package nl.alvinor.socie.util;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.text.Html;
import android.widget.TextView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import nl.alvinor.socie.helper.ImageHelper;

/**
 * Supplies the images of HTML text shown in a TextView. Each image starts empty and is downloaded
 * in the background; when it arrives it is scaled to the view's width and the text is redrawn.
 */
public class HtmlImageGetter implements Html.ImageGetter {
    private static final String TAG = "HtmlImageGetter";
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(2);

    private final TextView textView;

    public HtmlImageGetter(TextView textView) {
        this.textView = textView;
    }

    @Override
    public Drawable getDrawable(String source) {
        LevelListDrawable drawable = new LevelListDrawable();
        drawable.setBounds(0, 0, 0, 0);

        EXECUTOR.execute(() -> {
            Bitmap bitmap = ImageHelper.getBitmapFromUrl(source);
            if (bitmap != null) {
                textView.post(() -> showImage(drawable, bitmap));
            }
        });

        return drawable;
    }

    private void showImage(LevelListDrawable drawable, Bitmap bitmap) {
        int maxWidth = textView.getWidth() - textView.getPaddingLeft() - textView.getPaddingRight();
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (maxWidth > 0 && width > maxWidth) {
            height = Math.round(height * (float) maxWidth / width);
            width = maxWidth;
        }

        drawable.addLevel(1, 1, new BitmapDrawable(textView.getResources(), bitmap));
        drawable.setBounds(0, 0, width, height);
        drawable.setLevel(1);

        // Setting the same text again makes the TextView measure the new image size.
        textView.setText(textView.getText());
    }
}
