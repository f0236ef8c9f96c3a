package nl.alvinor.socie.model.nested;

import java.io.Serializable;

/**
 * Announcement of a module's tennis widget. No code reads its fields yet.
 */
public class ModuleAnnouncementWidgetTennis implements Serializable {
}
