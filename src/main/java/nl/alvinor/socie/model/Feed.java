package nl.alvinor.socie.model;

import java.io.Serializable;

/**
 * An external (social media) feed shown on a media page.
 */
public class Feed implements Serializable {
    public String _id;
    public String name;
    public String url;
}
