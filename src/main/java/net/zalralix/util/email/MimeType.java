/*
 * Maps each enum constant to its MIME type string, returned by value().
 */
package net.zalralix.util.email;

public enum MimeType {
	pdf("application/pdf");
	private final String value;

	MimeType(final String value) {
		this.value = value;
	}

	public String value() {
		return this.value;
	}
}
