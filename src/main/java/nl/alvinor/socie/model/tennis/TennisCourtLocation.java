package nl.alvinor.socie.model.tennis;

import java.util.List;

/**
 * One court with its slots; courts are grouped by groupName.
 */
public class TennisCourtLocation {
    public String                name;
    public String                groupCode;
    public String                groupName;
    public String                imageUrl;
    public List<TennisCourtSlot> slots;
}
