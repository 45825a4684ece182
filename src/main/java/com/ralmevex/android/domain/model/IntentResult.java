package com.ralmevex.android.domain.model;

/**
 * What a scan or a spoken entry returned: the text read.
 */
public class IntentResult {
	private final String contents;

	public IntentResult(String contents) {
		this.contents = contents;
	}

	public String getContents() {
		return contents;
	}
}
