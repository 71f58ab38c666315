package app.core;

/**
 * A plain holder for subscriber details. Every field starts null and stays null until its setter
 * is called, so callers must handle nulls.
 */
public class SubscriberInfo {
	private String name = null;
	private String phone = null;
	private String email = null;
	private String address = null;
	private String city = null;
	private String zipCode = null;	
	private String country = null;
	
	/**
	 * The FIELD_ values 0 to 6 are indexes, one per field, in declaration order. They are not
	 * referenced within this class.
	 */
	public static final int FIELD_NAME = 0x00;
	public static final int FIELD_PHONE = 0x01;
	public static final int FIELD_EMAIL = 0x02;
	public static final int FIELD_ADDRESS = 0x03;
	public static final int FIELD_CITY = 0x04;
	public static final int FIELD_ZIP_CODE = 0x05;
	public static final int FIELD_COUNTRY = 0x06;

	public SubscriberInfo() {
	}
	
	/**
	 * Sets only the name. Phone, email, address, city, zip code and country remain null.
	 */
	public SubscriberInfo(String name) {
		this.name = name;
		
	}
	
	public String getName() {
		return name;
	}
	
	public String getPhone() {
		return phone;
	}
	
	public String getEmail() {
		return email;
	}
	
	public String getAddress() {
		return address;
	}
	
	public String getCity() {
		return city;
	}
	
	public String getZipCode() {
		return zipCode;
	}
	
	public String getCountry() {
		return country;
	}
	
	
	public void setName(String name) {
		this.name = name;		
	}
	
	public void setPhone(String phone) {
		this.phone = phone;
	}
	
	public void setEmail(String email) {
		this.email = email;		
	}
	
	public void setAddress(String address) {
		this.address = address;		
	}
	
	public void setCity(String city) {
		this.city = city;		
	}
	
	public void setZipCode(String zip) {
		this.zipCode = zip;		
	}
	
	public void setCountry(String country) {
		this.country = country;		
	}
}
