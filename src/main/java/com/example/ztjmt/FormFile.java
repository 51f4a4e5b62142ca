package com.example.ztjmt;

import java.io.File;

/** A file to upload in a multipart form: its name, content, form field and content type. */
public class FormFile {
	/**
	 * fileName is the name sent in the part header and file supplies the bytes, so the two need
	 * not match.
	 */
	private final String fileName;
	private final File file;
	private final String fieldName;
	private final String contentType;

	public FormFile(String fileName, File file, String fieldName, String contentType) {
		this.fileName = fileName;
		this.file = file;
		this.fieldName = fieldName;
		this.contentType = contentType;
	}
	public String getFileName() {
		return fileName;
	}
	public File getFile() {
		return file;
	}
	public String getFieldName() {
		return fieldName;
	}
	public String getContentType() {
		return contentType;
	}
}
