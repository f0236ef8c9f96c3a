package nl.alvinor.socie.model.groups;

import java.io.Serializable;

/**
 * A group being created (CreateGroupFragment) as postGroup sends it. color is a "#RRGGBB" text;
 * image_id is the id of the uploaded image, or null.
 */
public class GroupPostInput implements Serializable {
    public String name;
    public String type;
    public String color;
    public String image_id;
}
