package nl.alvinor.socie.model;

import org.joda.time.LocalDate;

import java.io.Serializable;

/**
 * The person behind a membership. birthDate is a "yyyy-MM-dd" text.
 */
public class Person implements Serializable {
    public String           about;
    public String           birthDate;
    public MembershipGender gender;
    public String           emailAddress;
    public String           phoneNumber;
    public String           mobileNumber;
    public String           image_id;
    public String           photo;

    /**
     * Null when no birth date is known; reads only the date part of longer texts.
     */
    public LocalDate getBirthDate() {
        if (birthDate == null || birthDate.length() < 10) {
            return null;
        }
        return LocalDate.parse(birthDate.substring(0, 10));
    }
}
