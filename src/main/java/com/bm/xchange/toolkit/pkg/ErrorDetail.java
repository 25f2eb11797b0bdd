package com.bm.xchange.toolkit.pkg;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * An error body of the site, and each of its details: a title, and the instance, title and path of
 * each detail.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ErrorDetail {

	@JsonProperty
	private String title;

	@JsonProperty
	private String instance;

	@JsonProperty
	private String errorPath;

	@JsonProperty
	private List<ErrorDetail> errorDetails = new ArrayList<>();

	public String getTitle() {
		return title;
	}

	public String getInstance() {
		return instance;
	}

	public String getErrorPath() {
		return errorPath;
	}

	public List<ErrorDetail> getErrorDetails() {
		return errorDetails;
	}
}
