package nl.alvinor.socie.model;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * The community's look: images (by kind, then by size), colours and the menu entries.
 */
public class Customization implements Serializable {
    public Map<String, Map<String, String>> images;
    public Map<String, String>              colors;
    public List<CustomizationsMenuItem>     menuItems;
}
