/*
 * Shows a product's long description and its specifications. onCreate reads the Product parcel
 * from the intent extras, or returns to the main menu if it is absent. loadSpecifications then
 * requests the product's specifications with a progress bar showing. On a response it adds one
 * name/value row per specification; an empty result or an error hides the specifications title.
 */
package com.TalsaRa.Pages;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.TalsaRa.R;
import com.TalsaRa.bl.network.PRErrorListener;
import com.TalsaRa.bl.network.PrResponseListener;
import com.TalsaRa.classes.Specification;
import com.TalsaRa.model.product.Product;
import com.TalsaRa.util.GeneralUtils;
import com.TalsaRa.view.base.PRActivity;

import java.util.List;

public class DescriptionPage extends PRActivity{

	private Product currProduct;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.product_description_page_layout);
        
        Bundle bundle =  this.getIntent().getExtras();
        
        // Without a Product extra, nothing is displayed and the main menu opens instead.
        if (bundle.containsKey("Product"))
        {
        	currProduct = (Product)bundle.getParcelable("Product");
        	
        	TextView description = (TextView)findViewById(R.id.txtProductDescriptionLong);
        	description.setText(currProduct.getDescription());

        	loadSpecifications();
        }
        else
        {
        	this.redirectToMainMenu();
        }
    }
    
    private void loadSpecifications() {
		
    	ShowProgressBar(true);
    	
		currProduct.getSpecifications(new PrResponseListener<List<Specification>>() {
			@Override
			public void onResponse(final List<Specification> specifications) {
				
				DismissProgressBar();
				
				View specTitle = findViewById(R.id.lblSpecTitle);
				
				// When GeneralUtils.isEmpty is true, the title is hidden and no rows are added.
				if (GeneralUtils.isEmpty(specifications)) {
					specTitle.setVisibility(View.GONE);
				}
				else {
					specTitle.setVisibility(View.VISIBLE);
					
					LinearLayout lstSpecifications = (LinearLayout)findViewById(R.id.lstSpecifications);
					
					LayoutInflater li = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					
					for (Specification spec : specifications) {
						// Each row is inflated without a parent and then appended, so the rows
						// stack in the order of the response list.
						View view = li.inflate(R.layout.product_specification_item_layout, null);
						
						((TextView)view.findViewById(R.id.txtName)).setText(spec.getName());
						((TextView)view.findViewById(R.id.txtValue)).setText(spec.getContent());
						
						lstSpecifications.addView(view);
						
					}
				}
			}
		}, new PRErrorListener() {
			@Override
			public void onException(Exception ex) {
				// On failure the progress bar is dismissed and the title hidden, leaving only the
				// description on the page.
				DismissProgressBar();
				
				findViewById(R.id.lblSpecTitle).setVisibility(View.GONE);
			}
		}, getActivityId());
	}
}
