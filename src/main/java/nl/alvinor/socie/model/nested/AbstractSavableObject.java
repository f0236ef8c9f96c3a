package nl.alvinor.socie.model.nested;

import java.io.Serializable;
import java.util.Date;

/**
 * Base of the stored server objects: the id plus the created and modified dates.
 */
public abstract class AbstractSavableObject implements Serializable {
    public String _id;
    public Date   created;
    public Date   modified;

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public Date getCreated() {
        return created;
    }

    /**
     * Null while the object was never edited.
     */
    public Date getModified() {
        return modified;
    }
}
