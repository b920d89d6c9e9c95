/*
 * Holds a phone in two fields: the country code in name and the digits in id; the country and
 * number accessors read and write those same two fields.
 */
package unnamed;

/**
 * A PHONE struct: the country code (COUNTRY_CODE) as name and the digits (PHONE_NUMBER) as id.
 */
public class PlaceInfo2 {
    private String name;
    private long id;

    public final void setName(String name) {
        this.name = name;
    }

    public final String getName() {
        return name;
    }

    public final void setId(long id) {
        this.id = id;
    }

    public final long getId() {
        return id;
    }

    /**
     * The country setters overwrite name too, so whichever setter ran last is what getName and
     * getCountry return.
     */
    public final void setCountryCode(String countryCode) {
        this.name = countryCode;
    }

    public final void setCountry(String countryCode) {
        this.name = countryCode;
    }

    public final void setNumber(long number) {
        this.id = number;
    }

    public final String getCountry() {
        return name;
    }

    public final long getNumber() {
        return id;
    }
}
