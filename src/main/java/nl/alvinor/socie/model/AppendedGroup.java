package nl.alvinor.socie.model;

import java.io.Serializable;
import java.util.List;

/**
 * The short form of a group that the server appends to moments, comments and lists.
 */
public class AppendedGroup implements Serializable {
    public String                    _id;
    public String                    name;
    public String                    avatarLetters;
    public String                    image_id;
    public String                    color;
    public DocumentState             state;
    public List<GroupModuleResponse> modules;
}
