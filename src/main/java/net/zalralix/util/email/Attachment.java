/*
 * Holds a file's raw bytes, its name and its MimeType as a serializable, mutable bean; every
 * getter and setter reads or replaces its field directly, without copying or checking.
 */
package net.zalralix.util.email;

import java.io.Serializable;

public class Attachment implements Serializable {

	private static final long serialVersionUID = 1L;

	private byte[] file;
	private String fileName;
	private MimeType fiteType;

	public Attachment() {
		// The no-argument constructor sets non-null defaults, with the type falling back to
		// MimeType.pdf.
		this.file = new byte[0];
		this.fileName = "";
		this.fiteType = MimeType.pdf;
	}

	public Attachment(final byte[] file, final String fileName, final MimeType fiteType) {
		// Arguments are stored as given, so nulls pass through unchanged.
		this.file = file;
		this.fileName = fileName;
		this.fiteType = fiteType;
	}

	public byte[] getFile() {
		return this.file;
	}

	public String getFileName() {
		return this.fileName;
	}

	public MimeType getFiteType() {
		return this.fiteType;
	}

	public void setFile(final byte[] file) {
		this.file = file;
	}

	public void setFileName(final String fileName) {
		this.fileName = fileName;
	}

	public void setFiteType(final MimeType fiteType) {
		this.fiteType = fiteType;
	}

}
