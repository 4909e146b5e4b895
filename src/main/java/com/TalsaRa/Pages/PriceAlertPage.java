/*
 * Lets the user set a target price and a reminder date for one product, passed in as the "Product"
 * parcelable extra. When the extra is missing the page redirects to the main menu and stops there;
 * otherwise LoadDataAsync fetches any existing alert and reminder on a background thread and fills
 * the price field and date picker on the UI thread. Save runs both add calls in an AsyncTask, and
 * the page shows a toast, reports RESULT_OK and finishes straight after starting that task,
 * without waiting for it. Failures in loading or saving are logged, not shown.
 */
package com.TalsaRa.Pages;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Toast;

import com.TalsaRa.R;
import com.TalsaRa.bl.log.LogManager;
import com.TalsaRa.classes.PriceAlert;
import com.TalsaRa.classes.ProductReminder;
import com.TalsaRa.model.product.Product;
import com.TalsaRa.view.base.PRActivity;
import com.TalsaRa.view.product.page.ProductPage;

import java.net.SocketException;
import java.util.Calendar;
import java.util.Date;

public class PriceAlertPage extends PRActivity
{
	Product currProduct;
	PriceAlert alert;
	ProductReminder productDateReminder;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.add_price_alert_layout);

		Bundle bundle = this.getIntent().getExtras();

		// Returning after the redirect keeps the save listener and the data load from running
		// without a product.
		if(bundle != null && bundle.containsKey("Product"))
		{
			this.currProduct = (Product)bundle.getParcelable("Product");
		}
		else
		{
			redirectToMainMenu();
			return;
		}

		Button btnSave = (Button)findViewById(R.id.btnSaveAlert);
		btnSave.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				// Each add method catches its own exceptions, so a failed price alert does not
				// stop the reminder from being saved.
				new AsyncTask<Void, Void, Void>() 
				{
					@Override
					protected Void doInBackground(Void... params) 
					{
						AddAlertReminder();					
						AddProductReminder();
						return null;
					}
				}.execute();

				Toast.makeText(getApplicationContext(), R.string.push_notifications_enabled, Toast.LENGTH_LONG).show();
				setResult(Activity.RESULT_OK);
				PriceAlertPage.this.finish();
			}
		});

		LoadDataAsync();
	}	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		Bundle extras = this.getIntent().getExtras();

		// When opened from a push notification, back also starts ProductPage with
		// CLEAR_TOP before default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK && extras != null && extras.containsKey("FromPN"))
		{
			Intent intent = new Intent(Intent.ACTION_VIEW);			
			intent.putExtra("FromPN", true);
			intent.putExtra("Product", currProduct);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setClassName(this, ProductPage.class.getName());			
			startActivity(intent);			
		}

		return super.onKeyDown(keyCode, event);
	}

	private void AddAlertReminder()
	{
		try
		{
			EditText priceAlertContent = (EditText)findViewById(R.id.txtContent);
    		
    		// An empty field adds no price alert; non-numeric text makes parseDouble throw, which
    		// is logged.
    		if(priceAlertContent.getText().toString().length() > 0)
    		{
    			Double price = Double.parseDouble(priceAlertContent.getText().toString());
    			PriceAlert.AddPriceAlert(currProduct.getId(), price);
    		}    		
		}
		catch(Exception ex)
		{
			LogManager.error("Error creating price alert", ex);
		}
	}

	private void AddProductReminder()
	{
		try
		{
			DatePicker dtpAlert = (DatePicker)findViewById(R.id.dtAlert);

			Calendar cal = Calendar.getInstance();
			// Calendar.getInstance starts at the current time, and set(year, month, day) keeps
			// that time of day, so picking today gives a moment just before currDate and is
			// skipped; picking tomorrow is saved. DatePicker months are zero-based like
			// Calendar's.
			cal.set(dtpAlert.getYear(), dtpAlert.getMonth(), dtpAlert.getDayOfMonth());

			Date currDate = new Date();

			if(cal.getTime().after(currDate))
			{
				ProductReminder.AddProductReminder(currProduct.getId(), cal.getTime());
			}    						
		}
		catch(Exception ex)
		{
			LogManager.error("Error creating product reminder", ex);
		}
	}

	private void LoadDataAsync() 
	{  
		ShowProgressBar(true);

		Thread threadLoad = new Thread()
		{
			public void run() 
			{
				try 
				{
					// Only SocketException is caught here; the UI update still runs afterwards
					// with whatever fields were fetched. Any other exception ends run() before
					// posting, while finally still dismisses the progress bar.
					try
					{
						alert = PriceAlert.GetProductPrice(currProduct.getId());
						productDateReminder = ProductReminder.GetProductReminder(currProduct.getId());
					}
					catch(SocketException ex)
					{
						LogManager.error("Error getting alert", ex);
					}

					runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							// The alert form is shown even when neither value was found, so the
							// user can create new ones.
							findViewById(R.id.viewAlert).setVisibility(View.VISIBLE);
							
							if(alert != null)
							{
								EditText txtPrice = (EditText)findViewById(R.id.txtContent);				
								// Double.toString renders 12.5 as "12.5" and 10 as "10.0".
								txtPrice.setText(Double.valueOf(alert.getPrice()).toString());
							}
							
							if(productDateReminder != null)
							{
								Calendar cal = Calendar.getInstance();
								cal.setTime(productDateReminder.getReminderDate());
								DatePicker dtpAlert = (DatePicker)findViewById(R.id.dtAlert);
								// A null listener sets the stored date without attaching a
								// date-change callback.
								dtpAlert.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), null);								
							}
						}
					});
				}
				finally
				{
					DismissProgressBar();
				}
			}
		};

		threadLoad.start();
	}
}
