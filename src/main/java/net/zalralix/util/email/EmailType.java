package net.zalralix.util.email;

/**
 * Two email kinds, each paired with the lowercase string that value() returns.
 */
public enum EmailType {
	SIMPLE("simple"), ATTACHMENT("attachment");
	private final String value;

	EmailType(final String value) {
		this.value = value;
	}

	public String value() {
		return this.value;
	}
}
