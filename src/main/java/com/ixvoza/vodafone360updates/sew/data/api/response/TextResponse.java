package com.ixvoza.vodafone360updates.sew.data.api.response;

/**
 * A response holding a single text value.
 */
public class TextResponse extends ResponseBase {
	/** to store the text from the response */
	private String text;
	/** own version value, used instead of the base one */
	private String version3;

	/**
	 * Constructs this text response.
	 * @param setupWizard true to keep a list of rows, false to keep a list of items
	 */
	public TextResponse(boolean setupWizard) {
		// The version stored here is kept apart from the base field, so the base version stays
		// null.
		super(setupWizard);
	}

	/**
	 * Gets the text for this response.
	 * @return the text for this response
	 */
	public String getText() {
		return text;
	}

	/**
	 * Sets the text for this response.
	 * @param text the text for this response
	 */
	public void setText(String text) {
		this.text = text;
	}

	/**
	 * Reads version3 only; the inherited version field is never read through this class.
	 */
	@Override
	public String getVersion() {
		return version3;
	}

	@Override
	public void setVersion(String version) {
		this.version3 = version;
	}
}
