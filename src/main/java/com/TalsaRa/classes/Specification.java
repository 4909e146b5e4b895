package com.TalsaRa.classes;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One product specification line: a feature name and one of its values.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Specification {

	@JsonProperty("Name")
	private String name;

	@JsonProperty("Content")
	private String content;

	public Specification() {}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
