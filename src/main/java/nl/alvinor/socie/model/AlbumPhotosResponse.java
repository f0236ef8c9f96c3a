package nl.alvinor.socie.model;

import java.io.Serializable;

/**
 * One photo of a media album (_id is the image id).
 */
public class AlbumPhotosResponse implements Serializable {
    public String _id;
    public int    commentCount;
}
