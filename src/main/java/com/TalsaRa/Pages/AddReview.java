/*
 * Collects a star rating, title and body for one product and submits them through
 * ProductReview.submitReview. It then thanks the user and finishes with RESULT_OK. The product id
 * must arrive in the intent extras as ProductID.
 */
package com.TalsaRa.Pages;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Toast;

import com.TalsaRa.R;
import com.TalsaRa.model.product.ProductReview;
import com.TalsaRa.view.base.PRActivity;

public class AddReview extends PRActivity
{
	private Long ProductID;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_review_layout);
		Bundle extras = getIntent().getExtras();
		ProductID = extras.getLong("ProductID");
		
		Button btnOk = (Button) findViewById(R.id.btnSaveReview);	
		btnOk.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{	
				RatingBar ratingReview = (RatingBar) findViewById(R.id.ratingStars);
				
				EditText txtTitle = (EditText) findViewById(R.id.txtTitle);					
				// The warning is shown only when the trimmed title is empty and the rating is
				// above zero. For example, rating 3 with title "  " shows the warning and keeps
				// the screen open, while rating 0 with an empty title goes on to submit.
				if(txtTitle.getText().toString().trim().length() == 0 && ratingReview.getRating() > 0)
				{
					Toast.makeText(getApplicationContext(), R.string.empty_fields, Toast.LENGTH_LONG).show();
				}
				else
				{
					EditText txtContent = (EditText) findViewById(R.id.txtContent);
					// RatingBar gives a float rating, and the content and title are passed as
					// typed, untrimmed.
					ProductReview.submitReview(ProductID, txtContent.getText().toString(), txtTitle.getText().toString(), ratingReview.getRating());
					// The thank-you toast appears as soon as submitReview returns; nothing here
					// waits for a server reply.
					Toast.makeText(getApplicationContext(), R.string.review_thanks, Toast.LENGTH_LONG).show();
									
					AddReview.this.setResult(RESULT_OK);				
					AddReview.this.finish();			
				}
			}
		});
	}
}
