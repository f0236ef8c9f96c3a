/*
 * Base view for album image cells. It inflates the photo_widget layout, keeps its
 * SimpleDraweeView, and gives subclasses setImageURI, which loads a URL through the image pipeline
 * resized to the widget's current size. The module id, album and position fields are protected so
 * subclasses can hold them.
 */
package nl.alvinor.socie.module.media;

import android.content.Context;
import android.net.Uri;
import android.widget.FrameLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import nl.alvinor.socie.R;
import nl.alvinor.socie.model.MediaAlbum;

public abstract class ImageWidget extends FrameLayout {

    private final SimpleDraweeView image;

    protected String moduleId;
    protected MediaAlbum album;
    protected int position;

    protected ImageWidget(Context context) {
        super(context);

        inflate(context, R.layout.photo_widget, this);

        image = findViewById(R.id.image);
    }

    protected void setImageURI(String url) {
        Uri uri = Uri.parse(url);
        // getWidth and getHeight are read at call time, so the decode size follows whatever size
        // the widget has when the request is made.
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri)
                .setResizeOptions(ResizeOptions.forDimensions(getWidth(), getHeight()))
                .build();

        image.setImageRequest(request);
    }
}
