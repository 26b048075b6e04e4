/*
 * An immutable pair of a dialing code and a country name. Both values are set once in the
 * constructor and read through the getters.
 */
package com.meltatec.red.model;

/**
 * One row of the country code picker.
 */
public class CountryCodeSelectModel {

    private final String countryCode;
    private final String countryName;

    public CountryCodeSelectModel(String countryCode, String countryName) {
        this.countryCode = countryCode;
        this.countryName = countryName;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getCountryName() {
        return countryName;
    }
}
