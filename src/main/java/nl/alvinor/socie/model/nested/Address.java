/*
 * Holds a postal address split into street, house number, addition, postal code, city and country,
 * each readable through a getter but with no setter here, plus fullAddress as the whole address in
 * one public field.
 */
package nl.alvinor.socie.model.nested;

import java.io.Serializable;

/**
 * A postal address. fullAddress is the whole address as one text.
 */
public class Address implements Serializable {
    private String streetName;
    private String houseNumber;
    private String addition;
    private String postalCode;
    private String city;
    private String country;
    /**
     * Public and without a getter, unlike the parts; nothing in this class keeps it in step with
     * them.
     */
    public  String fullAddress;

    public String getStreetName() {
        return streetName;
    }

    public String getHouseNumber() {
        return houseNumber;
    }

    public String getAddition() {
        return addition;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }
}
