package nl.alvinor.socie.model;

import java.io.Serializable;

/**
 * An advertisement shown between the items of a module.
 */
public class Advertisement implements Serializable {
    public String _id;
    public String module_id;
    public String image_id;
    public String url;
}
