/*
 * Holds an album mostly as read-only state behind getters. The exceptions are the public fields
 * module_id and canAddPhotos and image_id, which setImage_id can replace. Callers get the source
 * type and sort order as plain text, not enums, so they compare them as strings.
 */
package nl.alvinor.socie.model;

import java.util.Date;

import nl.alvinor.socie.model.nested.AbstractSavableObject;

/**
 * A media album. type tells the source ("SOCIE", "FLICKR", "ALLUNITED"); albums from elsewhere
 * carry their own albumId, feed_id and albumUrl. sortBy "NEW" lists the newest photos first.
 */
public class MediaAlbum extends AbstractSavableObject {
    public  String  module_id;
    public  boolean canAddPhotos;
    private String  page_id;
    private String  feed_id;
    private String  albumId;
    private String  albumUrl;
    private String  type;
    private String  title;
    private String  summary;
    private String  image_id;
    /**
     * Java's default of 0 stands until a count is set.
     */
    private int     photoCount;
    private Date    publishDate;
    private String  sortBy;

    public String getPage_id() {
        return page_id;
    }

    public String getFeed_id() {
        return feed_id;
    }

    public String getAlbumId() {
        return albumId;
    }

    public String getAlbumUrl() {
        return albumUrl;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getSummary() {
        return summary;
    }

    public String getImage_id() {
        return image_id;
    }

    /**
     * The only setter, so the cover image is the one private field that can change after loading.
     */
    public void setImage_id(String image_id) {
        this.image_id = image_id;
    }

    public int getPhotoCount() {
        return photoCount;
    }

    public Date getPublishDate() {
        return publishDate;
    }

    public String getSortBy() {
        return sortBy;
    }
}
