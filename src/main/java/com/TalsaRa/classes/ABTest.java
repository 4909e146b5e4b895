/*
 * Holds A/B test parameters deserialized from JSON, fetched per consumer through
 * ApplicationClient; unknown JSON keys are ignored.
 */
package com.TalsaRa.classes;

import com.TalsaRa.bl.api.client.api.ApplicationClient;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ABTest extends BaseEntity {
	@JsonProperty("Params")
	private List<ABTestParam> params;
	
	public static ABTest GetABTestByConsumer(long consumerID, String password){
		return ApplicationClient.GetABTestByUser(consumerID, password);
	}
	
	public List<ABTestParam> getParams() {
		return params;
	}
	
	public void setParams(List<ABTestParam> params) {
		this.params = params;
	}
	
	/**
	 * Each constant carries an explicit id starting at 1, so getId differs from the ordinal:
	 * Text.getId() is 1 while its ordinal is 0.
	 */
	public enum ABTestParamTypesEnum {
		Text (1),
		ShouldDisplay (2),
		Font (3),
		FontColor (4),
		IconName (5),
		NumOfLaunches (6),
		BGColor (7);
		
		private int id;
		ABTestParamTypesEnum(int id) { this.id = id; }
		public final int getId() { return id; } 
    }

	/**
	 * Area ids likewise start at 1; RatingMessage has id 4 and ordinal 3.
	 */
	public enum ABTestAreaEnum {
		LeftMenu (1),
		FirstTimeMessage (2),
		MainMenu (3),
		RatingMessage (4);
		private int id;
		ABTestAreaEnum(int id) { this.id = id; }
		public final int getId() { return id; } 
    }
}
