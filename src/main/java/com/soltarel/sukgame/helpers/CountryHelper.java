/*
 * Turns an ISO country code into its English country name, wrapped in a Country value.
 */
package com.soltarel.sukgame.helpers;

import java.util.Locale;

public class CountryHelper {
  public static Country getCountry(String countryCode) {
    // The language part of the Locale is left empty because only the country is named; for
    // example, "TH" gives "Thailand".
    return new Country(new Locale("", countryCode).getDisplayCountry(Locale.ENGLISH));
  }

  public static class Country {
    private String name;

    public Country(String name) {
      this.name = name;
    }

    public String getName() {
      return name;
    }
  }
}
