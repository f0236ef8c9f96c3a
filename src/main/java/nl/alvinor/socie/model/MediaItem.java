package nl.alvinor.socie.model;

import java.io.Serializable;

/**
 * A photo or video of an album kept outside the app, given by its urls.
 */
public class MediaItem implements Serializable {
    public String _id;
    public String type;
    public String url;
    public String thumbnailUrl;
}
