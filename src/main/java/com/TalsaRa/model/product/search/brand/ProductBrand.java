/*
 * A read-only brand filter entry that Jackson fills from "ID" and "Name" through the annotated
 * fields; other keys are ignored.
 */
package com.TalsaRa.model.product.search.brand;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A brand offered as a search filter.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ProductBrand {

	@JsonProperty("ID")
	private long id;

	@JsonProperty("Name")
	private String name;

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
