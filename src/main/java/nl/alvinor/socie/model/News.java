/*
 * Holds one news article as plain data, adding its module and page ids, title, body, publish date,
 * image references and comment count to the inherited id and dates.
 */
package nl.alvinor.socie.model;

import java.util.Date;
import java.util.List;

import nl.alvinor.socie.model.nested.AbstractSavableObject;
import nl.alvinor.socie.model.nested.KeyId;

/**
 * A news article of a news page.
 */
public class News extends AbstractSavableObject {
    public String      module_id;
    public String      page_id;
    public String      title;
    public String      body;
    public Date        publishDate;
    public List<KeyId> images;
    public int         commentCount;
}
