/*
 * A single A/B test parameter read from JSON: numeric area, parameter and object ids plus a string
 * value, with unknown keys skipped.
 */
package com.TalsaRa.classes;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ABTestParam extends BaseEntity {

	/**
	 * Each JSON key is mapped explicitly, because the keys are capitalised and the field names are
	 * not.
	 */
	@JsonProperty("AreaID")
	private long areaID;
	
	@JsonProperty("ParamID")
	private long paramID;
	
	@JsonProperty("ObjectID")
	private int objectID;
	
	/**
	 * Stored as text as received; no conversion happens in this class.
	 */
	@JsonProperty("Value")
	private String value;
	public long getAreaID() {
		return areaID;
	}
	public void setAreaID(long areaID) {
		this.areaID = areaID;
	}
	public long getParamID() {
		return paramID;
	}
	public void setParamID(long paramID) {
		this.paramID = paramID;
	}
	public int getObjectID() {
		return objectID;
	}
	public void setObjectID(int objectID) {
		this.objectID = objectID;
	}
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
}
