package nl.alvinor.socie.model;

import java.io.Serializable;

/**
 * One entry of the customized menu. module_id is set for MODULE entries.
 */
public class CustomizationsMenuItem implements Serializable {
    public CustomizationsMenuItemType type;
    public String                     module_id;
    public String                     iconFa;
}
