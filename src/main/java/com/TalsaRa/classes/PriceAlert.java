/*
 * Holds a product price alert: the price plus the id kept by `BaseEntity`. Jackson fills the price
 * from the `Price` key. The static methods send the current user's consumer ID and password with
 * the product ID to `ApplicationClient` to read or add an alert. Parceling writes the price and
 * then the id, and the private `Parcel` constructor reads them back in that order.
 */
package com.TalsaRa.classes;

import android.os.Parcel;
import android.os.Parcelable;

import com.TalsaRa.bl.api.client.api.ApplicationClient;
import com.TalsaRa.model.user.User;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.net.SocketException;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PriceAlert extends BaseEntity implements Parcelable{
    @JsonProperty("Price")
    private double price;

    public PriceAlert(){

    }

    public PriceAlert(double price, long id) {
        setPrice(price);
        setId(id);
    }

    /**
     * The setter is private, so callers outside this class set the price through the two-argument
     * constructor or a parcel.
     */
    private void setPrice(double price) {
        this.price = price;
    }

    public double getPrice() {
        return price;
    }

    public static PriceAlert GetProductPrice(Long productID) throws SocketException{
    	return ApplicationClient.GetPriceAlertJSON(User.currentUser().getConsumerID(), User.currentUser().getPassword(), productID);
    }

    public static void AddPriceAlert(Long productID, Double price){
    	ApplicationClient.AddPriceAlertJSON(User.currentUser().getConsumerID(), User.currentUser().getPassword(), productID, price);
    }

    /*** Parcel ***/
    public static final Parcelable.Creator<PriceAlert> CREATOR = new Parcelable.Creator<PriceAlert>() {
        public PriceAlert createFromParcel(Parcel in) {
            return new PriceAlert(in);
        }

        public PriceAlert[] newArray(int size) {
            return new PriceAlert[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(getPrice());
        dest.writeLong(getId());
    }

    private PriceAlert(Parcel in) {
        setPrice(in.readDouble());
        setId(in.readLong());
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
