/*
 * A plain holder for a country's full name, short name and code. Equality and hashing depend only
 * on the code, compared without regard to case.
 */
package app.core;

import java.util.Locale;

public class CountryInfo {
	private String countryName = null;
	private String shortName = null;
	private String code = null;
	
	public static final int FIELD_COUNTRY_NAME = 0x00;
	public static final int FIELD_SHORT_NAME = 0x01;
	public static final int FIELD_CODE = 0x02;
	

	public CountryInfo() {
	}
	
	public CountryInfo(String country) {
		countryName = country;
		
	}
	
	public String getShortName() {
		return shortName;
	}
	
	public String getCode() {
		return code;
	}
	
	public void setShortName(String shortName) {
		this.shortName = shortName;		
	}
	
	public void setCode(String code) {
		this.code = code;
	}
	
	@Override
	public boolean equals(Object o) {
		// With a null code the object is unequal to everything, including itself.
		if (o == null || code == null)
			return false;
		
		if (!(o instanceof CountryInfo))
			return false;
		
		// Codes "US" and "us" compare equal, and the names are ignored.
		return code.equalsIgnoreCase(((CountryInfo)o).getCode());
	}

	@Override
	public int hashCode() {
		// Lowercasing with Locale.ROOT gives "US" and "us" the same hash, as equals requires. A
		// null code hashes to 0.
		return (code == null) ? 0 : code.toLowerCase(Locale.ROOT).hashCode();
	}

	public String getCountryName() {
		return countryName;
	}

	public void setCountryName(String countryName) {
		this.countryName = countryName;
	}
}
