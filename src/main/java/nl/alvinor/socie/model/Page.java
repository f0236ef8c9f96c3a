package nl.alvinor.socie.model;

import java.io.Serializable;

/**
 * A page of a module (a news, documents or media page). color is a hex colour or null.
 */
public class Page implements Serializable {
    private String _id;
    private String module_id;
    private String name;
    private String color;

    public String get_id() {
        return _id;
    }

    public String getModule_id() {
        return module_id;
    }

    public String getName() {
        return name;
    }

    public String getColor() {
        return color;
    }
}
