package nl.alvinor.socie.model;

import java.io.Serializable;

/**
 * The short form of a membership that the server appends to other objects.
 */
public class AppendedMembership implements Serializable {
    public String  _id;
    public String  fullName;
    public String  avatarLetters;
    public String  image_id;
    public String  photo;
    public String  externalReference;
    public boolean isVisible;
}
