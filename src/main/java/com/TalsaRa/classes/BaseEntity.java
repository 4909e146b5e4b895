package com.TalsaRa.classes;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Base of the server models: the entity's id, mapped from the JSON key "ID".
 */
public class BaseEntity {

	@JsonProperty("ID")
	protected long id;

	public BaseEntity() {}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}
}
