/*
 * Holds one online vendor's offer for a product, deserialized by Jackson or built by the
 * constructor, and passed between components as a Parcelable. Product names passed to
 * setProductName are cleaned of some HTML entities and percent escapes. notifyObserversOnClick
 * reports a tap to ApiClient and logs an analytics event. The parcel carries vendor, URL, price,
 * id, price-protection flag and name in that order; the image URL and openBrowser are not
 * parcelled.
 */
package com.TalsaRa.classes;

import android.os.Parcel;
import android.os.Parcelable;

import com.TalsaRa.bl.api.client.api.ApiClient;
import com.TalsaRa.bl.log.LogManager;
import com.TalsaRa.bl.log.analytics.ga.GAEventAction;
import com.TalsaRa.bl.log.analytics.ga.GAEventCategories;
import com.TalsaRa.bl.log.analytics.ga.GAEventLabel;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.text.DecimalFormat;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ProductOnlinePrice extends BaseEntity implements Parcelable, Comparable<ProductOnlinePrice>
{	
  @JsonProperty("VendorName")
  private String vendor;
  
	@JsonProperty("ProductDisplayPrice")
	private double price;
	
	@JsonProperty("ProductURL")
	private String url;	

  /**
   * Kept as the raw int received rather than a boolean.
   */
  @JsonProperty("HasPriceProtection")
  private int hasPriceProtection;

  @JsonProperty("ProductName")
  private String productName;
	
  @JsonProperty("ProductImageURL")
	private String imageUrl;
	
	@JsonProperty("OpenBrowser")
	private boolean openBrowser;
	
	public ProductOnlinePrice()
	{
		
	}

  /**
   * The sequence becomes the BaseEntity id; product name, image URL and openBrowser stay unset.
   */
  public ProductOnlinePrice(String vendor, double price, String url, long sequence, int hasPriceProtection)
  {
    this.setVendor(vendor);
    this.setPrice(price);
    this.setUrl(url);
    this.setId(sequence);
    this.setHasPriceProtection(hasPriceProtection);
  }

	public void setVendor(String vendor)
	{
		this.vendor = vendor;
	}

	public String getVendor()
	{
		return vendor;
	}

	public void setPrice(double price)
	{
		this.price = price;
	}

	public double getPrice()
	{
		return price;
	}
	
	public void setUrl(String url)
	{
		this.url = url;
	}
	
	public String getUrl()
	{
		return url;
	}
	
	// MAKING SORTABLE SOLUTION
	@Override
	public int compareTo(ProductOnlinePrice productOnlinePrice)
	{
    // Same cents-based ordering as the local price: differences under one cent truncate to 0 and
    // count as equal.
    return (int) ((this.getPrice()*100) - (productOnlinePrice.getPrice()*100));
	}

//MAKING THIS CLASS PARCELABLE
	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int i)
	{
		// This order must match the reads in the Parcel constructor; after a round trip, imageUrl
		// is null and openBrowser is false.
		parcel.writeString(this.getVendor());
		parcel.writeString(this.getUrl());
		parcel.writeDouble(this.getPrice());
    parcel.writeLong(this.getId());
    parcel.writeInt(this.getHasPriceProtection());
    parcel.writeString(this.getProductName());
	}

  public static final Parcelable.Creator<ProductOnlinePrice> CREATOR = new Parcelable.Creator<ProductOnlinePrice>()
  {
    public ProductOnlinePrice createFromParcel(Parcel in)
    {
      return new ProductOnlinePrice(in);
    }

    public ProductOnlinePrice[] newArray(int size)
    {
      return new ProductOnlinePrice[size];
    }
  };

	private ProductOnlinePrice(Parcel parcel)
	{
		this.setVendor(parcel.readString());
		this.setUrl(parcel.readString());
		this.setPrice(parcel.readDouble());
    this.setId(parcel.readLong());
    this.setHasPriceProtection(parcel.readInt());
    // A null name written to the parcel reads back as null, and setProductName would throw calling
    // replace on it, so the setter is skipped and the name stays null.
    String name = parcel.readString();
    if (name != null) this.setProductName(name);
	}

  public void setHasPriceProtection(int hasPriceProtection) {
    this.hasPriceProtection = hasPriceProtection;
  }

  public int getHasPriceProtection() {
    return hasPriceProtection;
  }

  public String getProductName() {
    return productName;
  }

  /**
   * The name must not be null. The replacements run in the order shown, so "&amp;" becomes "%"
   * before the "%20", "%24" and "%A3" sequences are replaced.
   */
  public void setProductName(String productName) {
    String productName2 = productName.replace("&#174;","");
    productName2 = productName2.replace("&amp;","%");
    productName2 = productName2.replace("&apos;","'");
    // Because "&amp;" was already turned into "%", input "A&amp;20B" becomes "A%20B" and then "A
    // B" at this step.
    productName2 = productName2.replace("%20", " ");
    productName2 = productName2.replace("%24", "$");
    productName2 = productName2.replace("%A3", "£");
    // The getter returns this filtered form, not the text that was passed in.
    this.productName = StringUtil.RemoveNonAlphaNumericChars(productName2);
  }

  public String getImageUrl()
  {
  	return imageUrl;
  }
  
  public void setImageUrl(String url)
  {
  	this.imageUrl = url;
  }
  
  /**
   * Sends the click with this item's id, 0L and the vendor to the API client first, then logs the
   * UI event tagged with the given user id.
   */
  public void notifyObserversOnClick(long userId)
  {
    // NOTIFY TAP ON ITEM
    ApiClient.getClient().notifyProductClick(this.getId(), 0L, this.getVendor());

    // log analytics
    LogManager.logGAEvent(GAEventCategories.UI_ACTION, GAEventAction.BTN_CLICK, GAEventLabel.PRODUCT_ONLINE_PRICE, userId);
  }

  public boolean isOpenBrowser() {
    return openBrowser;
  }

  public void setOpenBrowser(boolean openBrowser) {
    this.openBrowser = openBrowser;
  }

  /**
   * Same formatting as the local price: the quoted code followed by the price with two decimals.
   */
  public String getPriceWithCurrencyCode(String currencyCode)
  {
    DecimalFormat df = new DecimalFormat("'" + currencyCode + "'0.00");
    return df.format(getPrice());
  }
}
