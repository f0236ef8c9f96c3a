/*
 * Shows a downloaded PDF as a vertical column of page images. onCreate starts the download of the
 * url extra, and onFileDownloadedResult takes the bytes, with null meaning failure. It writes them
 * to a cache file, then opens that file with PdfRenderer and hands the renderer to showPages.
 * showPages renders every page into a bitmap as wide as the screen and appends it to the pages
 * layout. Every failure hides the loading animation and shows the same start_pdf_failed toast.
 */
package nl.alvinor.socie;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import nl.alvinor.socie.helper.FileHelper;
import nl.alvinor.socie.helper.ToastHelper;
import nl.alvinor.socie.helper.ToolbarHelper;

/**
 * Shows a PDF file: extras title, url and file_id. The file is downloaded (FileHelper), written to
 * the cache and its pages are drawn with PdfRenderer, one below the other.
 */
public class ActPdfViewer extends AppCompatActivity {
    private static final String TAG = "ActPdfViewer";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_pdf_viewer);
        ToolbarHelper.init(this, getIntent().getStringExtra("title"));

        new FileHelper().UriToBytesArray(this, getIntent().getStringExtra("url"));
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    public void onFileDownloadedResult(byte[] bytes) {
        // The download can end after the user has left, so a finishing screen neither touches its
        // views nor writes the cache.
        if (isFinishing()) {
            return;
        }
        // The loading animation is hidden before the branches, so it disappears whether the PDF
        // opens or fails.
        findViewById(R.id.loading_animation_view).setVisibility(View.GONE);

        if (bytes == null) {
            ToastHelper.showSocieToast(this, R.string.start_pdf_failed);
            return;
        }

        // The cache name depends only on file_id, so opening the same file again overwrites the
        // same file. A missing extra is concatenated as the text "null".
        File file = new File(getCacheDir(), "pdf-" + getIntent().getStringExtra("file_id") + ".pdf");
        // The stream is closed by try-with-resources before the renderer opens the file, so the
        // renderer reads a completely written file.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        } catch (IOException e) {
            Log.e(TAG, "PDF not cached", e);
            ToastHelper.showSocieToast(this, R.string.start_pdf_failed);
            return;
        }

        // The renderer and descriptor are both closed once showPages returns. The page images
        // survive because each page was already drawn into its own bitmap.
        try (ParcelFileDescriptor descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
             PdfRenderer renderer = new PdfRenderer(descriptor)) {
            showPages(renderer);
        } catch (IOException | RuntimeException | LinkageError e) {
            // LinkageError: a platform renderer this runtime cannot link (the JVM under Robolectric).
            Log.e(TAG, "PDF not rendered", e);
            ToastHelper.showSocieToast(this, R.string.start_pdf_failed);
        }
    }

    private void showPages(PdfRenderer renderer) {
        LinearLayout pages = findViewById(R.id.pages_view_group);
        int spacing = getResources().getDimensionPixelSize(R.dimen.spacing_half);
        // Every page is drawn at the full display width and scaled down by nothing but the
        // ImageView.
        int width = getResources().getDisplayMetrics().widthPixels;

        for (int i = 0; i < renderer.getPageCount(); i++) {
            // PdfRenderer allows only one open page at a time, so each page is closed by
            // try-with-resources before the next is opened.
            try (PdfRenderer.Page page = renderer.openPage(i)) {
                // The height keeps the page's aspect ratio. For example, width 1080 and a 612 x
                // 792 page give 1080*792/612 = 1397 after integer division. Both Math.max guards
                // stop a zero page width from dividing by zero and stop createBitmap from getting
                // a zero height.
                int height = Math.max(1, width * page.getHeight() / Math.max(1, page.getWidth()));
                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                // A new ARGB bitmap is transparent, so it is filled white first. Otherwise parts
                // of a page without their own background would show through.
                bitmap.eraseColor(Color.WHITE);
                // With no clip and no transform, the whole page is scaled to fill the bitmap.
                page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);

                ImageView pageView = new ImageView(this);
                // With a wrap_content height, adjustViewBounds lets the view keep the bitmap's
                // aspect ratio when it is narrower than the screen.
                pageView.setAdjustViewBounds(true);
                pageView.setImageBitmap(bitmap);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.bottomMargin = spacing;
                pages.addView(pageView, params);
            }
        }
    }
}
