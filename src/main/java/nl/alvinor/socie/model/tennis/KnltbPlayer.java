/*
 * Mutable bean holding a player's identity, club, and level and rating values per discipline, all
 * kept as strings. Each getter returns exactly what its setter last stored. There is no parsing,
 * validation or derivation between fields, so every value is null until set.
 */
package nl.alvinor.socie.model.tennis;

public class KnltbPlayer {

    /**
     * The name parts and the full name are stored independently: setting the first, middle or last
     * name does not update fullName, so a caller filling this bean must set fullName itself when
     * it is needed.
     */
    private String gender, firstName, middleName, lastName, fullName, id;

    private String tennisBondsnummer;
    /**
     * Level and rating values are held as text rather than numbers, so any numeric comparison or
     * sorting must parse them first and cope with null or non-numeric content.
     */
    private String tennisLevelSingle;
    private String tennisLevelDouble;
    private String padelLevel;
    private String tennisRatingSingle;
    private String tennisRatingDouble;
    private String padelRating;
    /**
     * Only a name string is kept for the club; there is no club identifier alongside it.
     */
    private String clubName;

    /**
     * These are two separate string fields with no link between them; nothing here derives
     * matchRatingResult from matchRating.
     */
    private String matchRating;
    private String matchRatingResult;

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getMiddleName() {
        return middleName;
    }

    public void setMiddleName(String middleName) {
        this.middleName = middleName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTennisBondsnummer() {
        return tennisBondsnummer;
    }

    public void setTennisBondsnummer(String tennisBondsnummer) {
        this.tennisBondsnummer = tennisBondsnummer;
    }

    public String getTennisLevelSingle() {
        return tennisLevelSingle;
    }

    public void setTennisLevelSingle(String tennisLevelSingle) {
        this.tennisLevelSingle = tennisLevelSingle;
    }

    public String getTennisLevelDouble() {
        return tennisLevelDouble;
    }

    public void setTennisLevelDouble(String tennisLevelDouble) {
        this.tennisLevelDouble = tennisLevelDouble;
    }

    public String getPadelLevel() {
        return padelLevel;
    }

    public void setPadelLevel(String padelLevel) {
        this.padelLevel = padelLevel;
    }

    public String getTennisRatingSingle() {
        return tennisRatingSingle;
    }

    public void setTennisRatingSingle(String tennisRatingSingle) {
        this.tennisRatingSingle = tennisRatingSingle;
    }

    public String getTennisRatingDouble() {
        return tennisRatingDouble;
    }

    public void setTennisRatingDouble(String tennisRatingDouble) {
        this.tennisRatingDouble = tennisRatingDouble;
    }

    public String getPadelRating() {
        return padelRating;
    }

    public void setPadelRating(String padelRating) {
        this.padelRating = padelRating;
    }

    public String getClubName() {
        return clubName;
    }

    public void setClubName(String clubName) {
        this.clubName = clubName;
    }

    public String getMatchRating() {
        return matchRating;
    }

    public void setMatchRating(String matchRating) {
        this.matchRating = matchRating;
    }

    public String getMatchRatingResult() {
        return matchRatingResult;
    }

    public void setMatchRatingResult(String matchRatingResult) {
        this.matchRatingResult = matchRatingResult;
    }
}
