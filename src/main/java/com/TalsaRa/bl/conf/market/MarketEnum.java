/*
 * Maps each supported app market to its fixed numeric partner id.
 */
package com.TalsaRa.bl.conf.market;

public enum MarketEnum {
	GOOGLE_PLAY(1),
	AMAZON(5);
	
	private int  partnerId;
	
	private MarketEnum(int partnerId){
		this.partnerId = partnerId;
	}

	public final int getPartnerId() {
		return partnerId;
	}
	
	
	
}
