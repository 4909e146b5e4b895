/*
 * Holds one store's price for a product, filled by Jackson from JSON keys such as "Price" and
 * "Name" or by the five-argument constructor, and passed between Android components as a
 * Parcelable. writeToParcel and the private Parcel constructor handle the same seven fields in the
 * same order, so a change to one needs the same change in the other. compareTo orders instances by
 * price in whole cents, and getPriceWithCurrencyCode renders the price for display.
 */
package com.TalsaRa.classes;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.text.DecimalFormat;

/**
 * JSON keys with no matching property are skipped instead of failing deserialization.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ProductLocalPrice extends BaseEntity implements Parcelable, Comparable<ProductLocalPrice>
{
  @JsonProperty("Price")
  private double price;

  @JsonProperty("Name")
  private String storeName;

  @JsonProperty("Phone")
  private String phone;

  @JsonProperty("Address")
  private String addressLine1;

  @JsonProperty("Quantity")
  private String quantity;

  @JsonProperty("Latitude")
  private double latitude;

  @JsonProperty("Longitude")
  private double longitude;

  public ProductLocalPrice()
  {

  }

  /**
   * Latitude and longitude are not set here, so objects built this way keep 0.0 for both.
   */
  public ProductLocalPrice(String storeName, String address, String phone, double price, String quantity)
  {
    this.setPrice(price);
    this.setStoreName(storeName);
    this.setPhone(phone);
    this.setAddressLine1(address);
    this.setQuantity(quantity);
  }

  private void setPrice(double price)
  {
    this.price = price;
  }

  public double getPrice()
  {
    return price;
  }

  public String getPriceWithCurrencyCode(String currencyCode)
  {
    // Quoting the code makes DecimalFormat print it as literal text, and "0.00" forces two
    // decimals with at least one integer digit, so "USD" and 5.5 give "USD5.50".
    DecimalFormat df = new DecimalFormat("'" + currencyCode + "'0.00");
    return df.format(getPrice());
  }

// MAKING SORTABLE SOLUTION
  @Override
  public int compareTo(ProductLocalPrice productLocalPrice)
  {
    // Compares prices in cents and truncates the difference to int: 10.25 against 10.20 gives 5
    // (greater), while 1.004 against 1.0 gives 0.4, which truncates to 0 (equal).
    return (int) ((this.getPrice()*100) - (productLocalPrice.getPrice()*100));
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
    // The write order must match the read order in the Parcel constructor: price, store name,
    // address, phone, quantity, latitude, longitude.
    parcel.writeDouble(this.getPrice());
    parcel.writeString(this.getStoreName());
    parcel.writeString(this.getAddressLine1());
    parcel.writeString(this.getPhone());
    parcel.writeString(this.getQuantity());
    parcel.writeDouble(this.getLatitude());
    parcel.writeDouble(this.getLongtitude());
  }

  /**
   * Android rebuilds parcelled instances through this public static CREATOR field.
   */
  public static final Parcelable.Creator<ProductLocalPrice> CREATOR = new Parcelable.Creator<ProductLocalPrice>()
  {
    public ProductLocalPrice createFromParcel(Parcel in)
    {
      return new ProductLocalPrice(in);
    }

    public ProductLocalPrice[] newArray(int size)
    {
      return new ProductLocalPrice[size];
    }
  };

  /**
   * Reads in the order writeToParcel writes; nothing inherited from BaseEntity is in the parcel,
   * so that state is not carried across.
   */
  private ProductLocalPrice(Parcel parcel)
  {
    this.setPrice(parcel.readDouble());
    this.setStoreName(parcel.readString());
    this.setAddressLine1(parcel.readString());
    this.setPhone(parcel.readString());
    this.setQuantity(parcel.readString());
    // setLangtitude stores into the latitude field.
    this.setLangtitude(parcel.readDouble());
    this.setLongtitude(parcel.readDouble());
  }

  private void setStoreName(String storeName) {
    this.storeName = storeName;
  }

  public String getStoreName() {
    return storeName;
  }

  private void setPhone(String phone)
  {
    this.phone = phone;
  }

  public String getPhone() {
    return phone;
  }

  private void setQuantity(String quantity) {
    this.quantity = quantity;
  }

  public String getQuantity() {
    return quantity;
  }

  private void setAddressLine1(String addressLine1) {
    this.addressLine1 = addressLine1;
  }

  public String getAddressLine1() {
    return addressLine1;
  }

  public double getLatitude() {
    return latitude;
  }

  public void setLangtitude(double latitude) {
    this.latitude = latitude;
  }

  public double getLongtitude() {
    return longitude;
  }

  public void setLongtitude(double longtitude) {
    this.longitude = longtitude;
  }
}
