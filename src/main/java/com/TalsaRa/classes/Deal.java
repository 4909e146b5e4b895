/*
 * Represents a deal bound from JSON and offers static fetch helpers built on ApplicationClient.
 * GetDeals groups a vendor's deals by title into GroupedDeals keyed by consecutive integers.
 * GetLocalDeals chooses a request with coordinates or one without, depending on the location it
 * gets. SubmitVisit reports the current user's visit to this deal. The position field is not
 * mapped from JSON and changes only through its setter.
 */
package com.TalsaRa.classes;

import android.location.Location;

import com.TalsaRa.GroupedDeals;
import com.TalsaRa.bl.api.client.api.ApplicationClient;
import com.TalsaRa.model.user.User;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Deal extends BaseEntity
{
	public Deal() {}
	
	/**
	 * The date argument is accepted but not stored anywhere.
	 */
	public Deal(Long id, String url, String title, String content, Date date, String imageURL, String productName, String markdownPercent)
	{
		this.setId(id);
		this.setTitle(title);
		this.setContent(content);
		this.setUrl(url);
		this.setProductName(productName);
		this.setImageURL(imageURL);
		this.setMarkdownPercent(markdownPercent);
	}

	public void setTitle(String title) {
		this.title = title;
	}
	public String getTitle() {
		return title;
	}
	
	public void setContent(String content) {
		this.content = content;
	}
	public String getContent() {
		return content;
	}
	
	public void setUrl(String url) {
		this.url = url;
	}
	public String getUrl() {
		return url;
	}
	
	/**
	 * Returns groups keyed 0, 1, 2... in order of each title's first appearance, so callers can
	 * index them like a list. For example, titles A, B, A give {0: A with two deals, 1: B with one
	 * deal}. Deals with equal titles share one group, and that includes a null title, because
	 * HashMap accepts a null key.
	 */
	public static HashMap<Integer, GroupedDeals> GetDeals(long vendorID)
	{
		List<Deal> deals = ApplicationClient.GetDealsJSON(vendorID);
		HashMap<Integer, GroupedDeals> allDeals = new HashMap<Integer, GroupedDeals>();
		HashMap<String, Integer> groups = new HashMap<String, Integer>();
		
		int i = 0;
		
		// Group deals by title, numbering the groups in order of first appearance
		for (Deal d : deals)
		{
			if (!groups.containsKey(d.getTitle()))
			{
				allDeals.put(i, new GroupedDeals(d.getTitle(), new ArrayList<Deal>()));
				groups.put(d.getTitle(), i);
				i++;
			}
			
			allDeals.get(groups.get(d.getTitle())).Deals.add(d);
		}
		
		return allDeals;
	}
	
	public void SubmitVisit()
	{
		// Sends the current user's consumer id and password along with this deal's id. Nothing is
		// returned or stored locally.
		ApplicationClient.AddConsumerDealVisit(User.currentUser().getConsumerID(), User.currentUser().getPassword(), this.getId());
	}
	
	public static List<Deal> GetDealsByVendor(long vendorID, long dealID)
	{
		return ApplicationClient.GetVendorDealsJSON(vendorID, dealID);
	}
	
	public static List<Deal> GetLocalDeals(Location loc)
	{
		// A null location, or one whose latitude or longitude is exactly zero, is treated as
		// unknown, so the request falls back to the call without coordinates.
		if (loc != null && loc.getLatitude() != 0 && loc.getLongitude() != 0)
			return ApplicationClient.GetLocalGrouponDealsWithCordsJSON(loc.getLatitude(), loc.getLongitude());
		else
			return ApplicationClient.GetLocalGrouponDealsXML();
	}
	
	public void setPosition(Integer position) {
		this.position = position;
	}

	public Integer getPosition() {
		return position;
	}
	
	public String getImageURL() {
		return imageURL;
	}
	public void setImageURL(String imageURL) {
		this.imageURL = imageURL;
	}
	
	public String getProductName() {
		return productName;
	}
	public void setProductName(String productName) {
		this.productName = productName;
	}
	
	public String getMarkdownPercent() {
		return markdownPercent;
	}
	public void setMarkdownPercent(String markdownPercent) {
		this.markdownPercent = markdownPercent;
	}
	
	@JsonProperty("Title")
	private String title;
	
	@JsonProperty("Content")
	private String content;
	
	@JsonProperty("ContentURL")
	private String url;
	
	@JsonProperty("ImageURL")
	private String imageURL;
	
	@JsonProperty("ProductName")
	private String productName;
	
	@JsonProperty("MarkdownPercent")
	private String markdownPercent;
	
	/**
	 * Has no JSON annotation, so it stays null after binding until setPosition is called.
	 */
	private Integer position;
}
