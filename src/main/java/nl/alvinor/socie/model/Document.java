/*
 * A savable document with public fields and getters that only read them; the id and dates come
 * from the base class.
 */
package nl.alvinor.socie.model;

import java.util.List;

import nl.alvinor.socie.model.nested.AbstractSavableObject;
import nl.alvinor.socie.model.nested.KeyId;

/**
 * A document of a documents page: text, images, attached files, an optional article link and
 * video.
 */
public class Document extends AbstractSavableObject {
    public String           module_id;
    public String           page_id;
    public String           title;
    public String           body;
    public String           articleUrl;
    public String           videoUrl;
    public List<KeyId>      images;
    public List<MomentFile> files;
    /**
     * Has no getter, so it is read directly; Java's default of 0 holds until a count is set.
     */
    public int              commentCount;

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public String getArticleUrl() {
        return articleUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    /**
     * Returns the stored list itself, so it may be null, and changes made to it show in this
     * document.
     */
    public List<KeyId> getImages() {
        return images;
    }

    public List<MomentFile> getFiles() {
        return files;
    }
}
