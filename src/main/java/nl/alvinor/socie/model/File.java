package nl.alvinor.socie.model;

import java.io.Serializable;
import java.util.List;

import nl.alvinor.socie.model.nested.KeyId;

/**
 * An uploaded file; images holds its preview images (the first is the video still).
 */
public class File implements Serializable {
    public String      _id;
    public List<KeyId> images;

    public String get_id() {
        return _id;
    }

    public List<KeyId> getImages() {
        return images;
    }
}
