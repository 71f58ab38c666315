package app.core;

/**
 * A plain holder for the texts of one language of a profile. Every field starts null and stays
 * null until its setter is called, so callers must handle nulls.
 */
public class LanguageTexts {
	/**
	 * All seven fields are nullable; null means the setter was never called.
	 */
	private String languageCode = null;
	private String legalText = null;
	private String buyText = null;
	private String sentBuyText = null;
	private String glclubJoinText = null;
	private String glclubTermsText = null;	
	private String extraText = null;
	
	/**
	 * The FIELD_ values 0 to 6 are indexes, one per field, in declaration order. They are not
	 * referenced within this class.
	 */
	public static final int FIELD_LANGUAGE_CODE = 0x00;
	/**
	 * These values are written by hand, not derived from the fields, so keep them in declaration
	 * order if a field is added or moved.
	 */
	public static final int FIELD_LEGAL_TEXT = 0x01;
	public static final int FIELD_BUY_TEXT = 0x02;
	public static final int FIELD_SENT_BUY_TEXT = 0x03;
	public static final int FIELD_GLCLUB_JOIN_TEXT = 0x04;
	public static final int FIELD_GLCLUB_TERMS_TEXT = 0x05;
	public static final int FIELD_EXTRA_TEXT = 0x06;

	public LanguageTexts() {
	}
	
	/**
	 * Sets only the language code. The texts remain null.
	 */
	public LanguageTexts(String languageCode) {
		this.languageCode = languageCode;
		
	}
	
	/**
	 * Every getter returns the stored reference, which may be null.
	 */
	public String getLanguageCode() {
		return languageCode;
	}
	
	public String getLegalText() {
		return legalText;
	}
	
	public String getBuyText() {
		return buyText;
	}
	
	public String getSentBuyText() {
		return sentBuyText;
	}
	
	public String getGlclubJoinText() {
		return glclubJoinText;
	}
	
	public String getGlclubTermsText() {
		return glclubTermsText;
	}
	
	public String getExtraText() {
		return extraText;
	}
	
	
	/**
	 * Setters store null as given, so a text can be cleared back to its unset state.
	 */
	public void setLanguageCode(String languageCode) {
		this.languageCode = languageCode;		
	}
	
	public void setLegalText(String legalText) {
		this.legalText = legalText;
	}
	
	public void setBuyText(String buyText) {
		this.buyText = buyText;		
	}
	
	public void setSentBuyText(String sentBuyText) {
		this.sentBuyText = sentBuyText;		
	}
	
	public void setGlclubJoinText(String glclubJoinText) {
		this.glclubJoinText = glclubJoinText;		
	}
	
	public void setGlclubTermsText(String glclubTermsText) {
		this.glclubTermsText = glclubTermsText;		
	}
	
	public void setExtraText(String extraText) {
		this.extraText = extraText;		
	}
}
