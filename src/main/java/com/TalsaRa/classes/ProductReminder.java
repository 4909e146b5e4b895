/*
 * Represents a reminder date attached to a product entity whose id comes from BaseEntity. Static
 * helpers fetch or add a reminder through ApplicationClient, using the current user's consumer id
 * and password. JSON supplies the date as "ReminderDateAsString" in MM/dd/yyyy form. The parcel
 * carries the date as yyyy-MM-dd'T'HH:mm:ss text followed by the id.
 */
package com.TalsaRa.classes;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import com.TalsaRa.bl.api.client.api.ApplicationClient;
import com.TalsaRa.bl.log.LogManager;
import com.TalsaRa.model.user.User;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Silences the lint warning for SimpleDateFormat built without an explicit locale; every format
 * here uses the default locale.
 */
@SuppressLint("SimpleDateFormat")
@JsonIgnoreProperties(ignoreUnknown = true)
public class ProductReminder extends BaseEntity implements Parcelable
{
	private Date reminderDate;

	public ProductReminder()
	{
		
	}
	
	/**
	 * Any exception, including one thrown while reading the current user, is logged and turned
	 * into a null result.
	 */
	public static ProductReminder GetProductReminder(Long productId)
	{
		try
		{
      return ApplicationClient.getProductReminder(User.currentUser().getConsumerID(), User.currentUser().getPassword(), productId);
		}
		catch(Exception ex)
		{
      LogManager.error("Error getting product reminder", ex);
		}
		return null;
	}
	
	/**
	 * No catch here, so failures reach the caller.
	 */
	public static void AddProductReminder(Long productId, Date reminderDate)
	{
    ApplicationClient.addProductReminder(User.currentUser().getConsumerID(), User.currentUser().getPassword(), productId, reminderDate);
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int i)
	{
		// A null reminder date makes format throw, so writeToParcel needs a date to be set.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		parcel.writeString(dateFormat.format(this.getReminderDate()));
		parcel.writeLong(this.getId());
	}

	public static final Parcelable.Creator<ProductReminder> CREATOR = new Parcelable.Creator<ProductReminder>()
	{
		public ProductReminder createFromParcel(Parcel in)
		{
			return new ProductReminder(in);
		}

		public ProductReminder[] newArray(int size)
		{
			return new ProductReminder[size];
		}
	};

	private ProductReminder(Parcel parcel)
	{
		// On a parse failure the error is logged and the date stays null.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		try
		{
			this.setReminderDate(dateFormat.parse(parcel.readString()));
		}
		catch (ParseException e)
		{
      LogManager.error("Error formating reminder date", e);
		}
		// Read whether or not parsing succeeded, which keeps the read order in step with
		// writeToParcel.
		this.setId(parcel.readLong());
	}

	private void setReminderDate(Date reminderDate)
	{
		this.reminderDate = reminderDate;
	}

	public Date getReminderDate()
	{
		return reminderDate;
	}
	
	@JsonProperty("ReminderDateAsString")
	public void setReminderDateAsString(String reminderDate)
	{
		// Input that does not parse as month/day/year is logged and clears any previously set
		// date.
		SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
		try
		{
			this.setReminderDate(dateFormat.parse(reminderDate));
		}
		catch (ParseException e)
		{
      LogManager.error("Can't parse prodcut reminder", e);
			this.setReminderDate(null);
		}
	}
}
