/*
 * Shows two tabs of deals, switched by two radio buttons: local deals near the device's last
 * network location, and online deals grouped by vendor. onCreate checks the online button, wires
 * the listeners, then starts one background thread per list. Each thread stores its result in a
 * field and sets a volatile finished flag. If its tab is checked at that moment, the thread also
 * fills the list on the UI thread. Later tab switches rebuild the list from the stored field once
 * the matching flag is set. Tapping a local deal submits a visit and opens ViewSite, and tapping a
 * vendor group opens VendorDealsPage.
 */
package com.TalsaRa.Pages;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.TalsaRa.R;
import com.TalsaRa.bl.log.LogManager;
import com.TalsaRa.classes.Deal;
import com.TalsaRa.classes.GroupedVendorDeals;
import com.TalsaRa.model.user.User;
import com.TalsaRa.util.GeneralUtils;
import com.TalsaRa.view.base.PRActivity;
import com.TalsaRa.view.main.MainMenu;
import com.a.a.a_2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DealsPage extends PRActivity {

	ItemsAdapter adapter;
	
	/**
	 * Each flag is set to true in its loader's finally block, after success or failure, and is
	 * read by the tab listeners on the UI thread; volatile makes that write visible there without
	 * other locking.
	 */
	volatile boolean didFinishLoadingLocalDeals = false;	
	volatile boolean didFinishLoadingOnlineDeals = false;	

	/**
	 * Written by the local loader thread; it stays null if loading throws, and every UI path
	 * treats null the same as an empty list.
	 */
	List<Deal> localDeals;
	/**
	 * Written by the online loader thread; a failed load replaces it with an empty list, so the
	 * no-deals view shows instead of an error.
	 */
	List<GroupedVendorDeals> onlineDeals;
	
	/**
	 * Holds the last tapped local deal; the click handler copies it to a final local before
	 * starting the visit thread, so a later tap can't change which deal that thread submits.
	 */
	Deal selectedDeal;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.deals_layout);
		
		RadioButton rbOnlineDeals = (RadioButton)findViewById(R.id.btnOnlineDeals);
		RadioButton rbLocalDeals = (RadioButton)findViewById(R.id.btnLocalDeals);
		
		// The button is checked before the listeners are attached, so no listener fires for this
		// initial state; the online loader later sees the button checked and fills its list
		// itself.
		rbOnlineDeals.setChecked(true);
		
		rbOnlineDeals.setOnCheckedChangeListener(rbOnlineListener);
		rbLocalDeals.setOnCheckedChangeListener(rbLocalListener);

		findViewById(R.id.OnlineDealsList);
		ListView listLocal = (ListView) findViewById(R.id.LocalDealsList);
		
		listLocal.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
			
				// Row views carry their Deal as tag, set in ItemsAdapter.getView; a row without a
				// tag is ignored.
				if (view.getTag() != null)
				{
					selectedDeal = (Deal)view.getTag();
					
					// A deal with an empty URL is neither opened nor submitted as a visit.
					if (selectedDeal.getUrl().length() > 0)
					{
						Map<String,String> params = new HashMap<String,String>();
						params.put("VendorName",selectedDeal.getTitle());
						params.put("ProductName",selectedDeal.getProductName());
						params.put("DEAL_SOURCE", "Local deal page");
						
				    	final Deal dealToSubmit = selectedDeal;
				    	// SubmitVisit runs off the UI thread, so opening the site below doesn't
				    	// wait for it.
				    	Thread thread = new Thread(){
				    		
				    		@Override
				    		public void run() {

				    			dealToSubmit.SubmitVisit();
				    		}
				    	  };

				    	  thread.start();					
						
						Intent intent = new Intent(DealsPage.this, ViewSite.class);
		        	    intent.putExtra("VendorName",selectedDeal.getTitle());
		        	    intent.putExtra("ProductName",selectedDeal.getTitle());
		        	    intent.putExtra("ProductURL", selectedDeal.getUrl());
		        	    
		        	    startActivity(intent);
					}
				}
			}
		});		
		
		//Removing dividers
		listLocal.setDivider(null);
		
		// Both loads start at once on separate threads and may finish in either order; each one
		// writes only its own list field and flag.
		LoadLocalDealsAsync();
		LoadOnlineDealsAsync();
	}

	/**
	 * Runs when the local tab becomes checked: it hides both lists and the no-deals view, and only
	 * once loading has finished shows either the no-deals view or a freshly built list. If loading
	 * is still running, the progress bar stays up, and LoadLocalDealsAsync's finally block fills
	 * the list because it finds this button checked.
	 */
	private CompoundButton.OnCheckedChangeListener rbLocalListener
    = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			
			if (isChecked)
			{
				ShowProgressBar(true);
				
				final ListView list = (ListView) findViewById(R.id.LocalDealsList);
				ListView listOnline = (ListView) findViewById(R.id.OnlineDealsList);
				
				View noDealsView = findViewById(R.id.noDealsFound);
				
				noDealsView.setVisibility(View.GONE);
				list.setVisibility(View.GONE);
				listOnline.setVisibility(View.GONE);			
		
				if (didFinishLoadingLocalDeals)
				{
					// A null list means the load threw; it is shown exactly like zero deals.
					if (localDeals == null || localDeals.isEmpty())
					{
						if (didFinishLoadingLocalDeals)
						{
							DismissProgressBar();
						}
				
						noDealsView.setVisibility(View.VISIBLE);
						list.setVisibility(View.GONE);
					}
					else
					{
						// Each switch builds a new ItemsAdapter from the stored list and wraps it
						// in com.a.a.a.a.a, which receives the list through a(list) before being
						// set as its adapter.
						final ItemsAdapter adapter = new ItemsAdapter(localDeals);
						final com.a.a.a.a.a adapterWithAnim = new com.a.a.a.a.a(adapter);
						adapterWithAnim.a(list);
						noDealsView.setVisibility(View.GONE);
						list.setVisibility(View.VISIBLE);
						DismissProgressBar();
						list.setAdapter(adapterWithAnim);
					}
				}
			}			
		}
          
    };

	/**
	 * Mirrors the local listener for the online tab, building a GroupedDeaslItemsAdapter from the
	 * stored groups once didFinishLoadingOnlineDeals is set.
	 */
	private CompoundButton.OnCheckedChangeListener rbOnlineListener
    = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			
			if (isChecked)
			{
				ShowProgressBar(true);
				
				View noDealsView = findViewById(R.id.noDealsFound);
				
				ListView list = (ListView) findViewById(R.id.LocalDealsList);		
				ListView children = (ListView) findViewById(R.id.OnlineDealsList);		
				
				noDealsView.setVisibility(View.GONE);
				list.setVisibility(View.GONE);
				children.setVisibility(View.GONE);
		
				if (didFinishLoadingOnlineDeals)
				{
					if (onlineDeals == null || onlineDeals.isEmpty())
					{
						if (didFinishLoadingOnlineDeals)
						{
							DismissProgressBar();							
						}
				
						noDealsView.setVisibility(View.VISIBLE);
						children.setVisibility(View.GONE);
					}
					else
					{
						GroupedDeaslItemsAdapter adapter = new GroupedDeaslItemsAdapter(
								getBaseContext(),R.layout.grouped_deal_item_layout, onlineDeals);
						
						noDealsView.setVisibility(View.GONE);
						children.setVisibility(View.VISIBLE);										
						children.setAdapter(adapter);					
						adapter.notifyDataSetChanged();	
						
						DismissProgressBar();						
					}
					// Runs for both the empty and the filled case whenever loading has finished.
					DismissProgressBar();
				}				
			}
			
		}
          
    };
	
    /**
     * Loads local deals on a new thread from the network provider's last known location. The UI is
     * updated only if the local tab is checked when loading ends; otherwise the tab listener
     * builds the list the next time the tab is checked.
     */
    private void LoadLocalDealsAsync(){
    	
    	  Thread thread = new Thread(){

    		  @Override
    		  public void run() {
    		   try {

    			   // The tab is checked at thread start, so the progress bar appears only when
    			   // local is the visible tab.
    			   if (((RadioButton)findViewById(R.id.btnLocalDeals)).isChecked())
    			   {
	    			   ShowProgressBar(true);
	    			   
	    			   View noDealsView = findViewById(R.id.noDealsFound);
					   noDealsView.setVisibility(View.GONE);
	    		   }
			       
    			   LocationManager locationManager = 
      		          (LocationManager) getSystemService(Context.LOCATION_SERVICE);    				   
      		    
      		     // Takes the last cached network fix without requesting a new one; the result may
      		     // be null and is passed to Deal.GetLocalDeals as it is.
      		     Location loc = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

      		     localDeals = Deal.GetLocalDeals(loc);

    		   } 
    		   catch (Exception e) 
    		   {
    			   // Any exception leaves localDeals unchanged, normally null, which later shows
    			   // the no-deals view.
    			   LogManager.error("Error loading local deals async",e);
			   }
	   		   finally
	   		   {
	   			   RadioButton btnLocalDeals = (RadioButton)findViewById(R.id.btnLocalDeals);
	   			   
	   			   // The flag is set before the checked test: if the tab switches after this line,
	   			   // the listener finds loading done and builds the list itself.
	   			   didFinishLoadingLocalDeals = true;
	   			   
	   			   if (btnLocalDeals.isChecked())
	   			   {
	   				   runOnUiThread(new Runnable() {
					
	   					   @Override
	   					   public void run() {
	   						   
	   						   
	   						   // The adapter is null only when localDeals is null, and it is used
	   						   // only in the non-empty branch, where the list exists.
	   						   ItemsAdapter adapter = localDeals == null ? null : new ItemsAdapter(localDeals);
	   						   
	   						   ListView list = (ListView) findViewById(R.id.LocalDealsList);
	   						   View noDealsView = findViewById(R.id.noDealsFound);
	   						   
	   						   if (localDeals == null || localDeals.isEmpty())
	   						   {	   							
	   							   noDealsView.setVisibility(View.VISIBLE);
	   							   list.setVisibility(View.GONE);
	   						   }
	   						   else
	   						   {
	   							   noDealsView.setVisibility(View.GONE);
	   							   list.setVisibility(View.VISIBLE);						
	   							   
	   							   com.a.a.a.a.a adapterWithAnim = new com.a.a.a.a.a(adapter);
	   						       adapterWithAnim.a(list);
	   							   list.setAdapter(adapterWithAnim);
	   						   }
						
					  }
	   				});
	   			   }
			
			   // This dismiss runs on the loader thread after the UI update has been posted, not
			   // after it has run.
			   if (btnLocalDeals.isChecked())
			   {
				   LogManager.debug("Hidding progress bar");
				   DismissProgressBar();
			   }
    		   }
    		  }
    	  };
	
    	  thread.start(); 
    	}
    
    /**
     * Fetches vendor-grouped deals for the current user's shipping country on a new thread. If the
     * online tab is checked when loading ends, it sets an adapter and shows either the list or the
     * no-deals view.
     */
    private void LoadOnlineDealsAsync(){
    	
    	  Thread thread = new Thread(){

    		  @Override
    		  public void run() {
    		   try {

    			   if (((RadioButton)findViewById(R.id.btnOnlineDeals)).isChecked())
    			   {
	    			   ShowProgressBar(true);
	    			   
	    			   View noDealsView = findViewById(R.id.noDealsFound);
					    noDealsView.setVisibility(View.GONE);
	    		   }
			    

    		     // Any exception here, including one from User.currentUser(), is caught below, and
    		     // the finished flag is still set in finally.
    		     onlineDeals = GroupedVendorDeals.GetGroupedVendorDeals(User.currentUser().getShippingCountryID());

    		   } 
    		   catch (Exception e) 
    		   {
    			   LogManager.error("Error loading online deals async",e);
    			   // Replacing a failed load with an empty list makes both the listener and the UI
    			   // update show the no-deals view.
    			   onlineDeals = new ArrayList<GroupedVendorDeals>();
			   }
	   		   finally
	   		   {
	   			   RadioButton btnOnlineDeals = (RadioButton)findViewById(R.id.btnOnlineDeals);
	   			   
	   			   didFinishLoadingOnlineDeals = true;
	   			   
	   			   if (btnOnlineDeals.isChecked())
	   			   {
	   				   runOnUiThread(new Runnable() {
					
	   					   @Override
	   					   public void run() {
	   						   
	   						   
	   						// The resource id passed here only reaches ArrayAdapter; getView
	   						// always inflates grouped_deal_item_layout for new rows.
	   						GroupedDeaslItemsAdapter adapter = new GroupedDeaslItemsAdapter(
	   								getBaseContext(),R.layout.deal_item_layout, onlineDeals);	   						   
	   					
	   						ListView children = (ListView) findViewById(R.id.OnlineDealsList);		
	   						children.setAdapter(adapter);					
	   						adapter.notifyDataSetChanged();														   						   
	   						
	   						// The tab is read again on the UI thread because the user may have
	   						// switched tabs after the runnable was posted.
	   						RadioButton btnOnline = (RadioButton)findViewById(R.id.btnOnlineDeals);
	   						
	   						if (btnOnline.isChecked())
	   			   			{
	   							   DismissProgressBar();
	   			   			 }

	   						View noDealsView = findViewById(R.id.noDealsFound);
	   						noDealsView.setVisibility(View.GONE);
	   						 
	   						if (onlineDeals == null || onlineDeals.isEmpty())
	   						{	   							
	   							noDealsView.setVisibility(View.VISIBLE);
	   							children.setVisibility(View.GONE);
	   						}
	   						else
	   						{
	   							noDealsView.setVisibility(View.GONE);
	   							children.setVisibility(View.VISIBLE);
	   						}						
						
					  }
	   				});
	   			   }			
    		   }
    		  }
    	  };
	
    	  thread.start(); 
    	}

	
	/**
	 * When the starting intent has a FromPN extra, back opens MainMenu on a
	 * cleared stack and finishes this page. The event still goes to super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){    	
		
		//Getting the data
    	Bundle bundle =  this.getIntent().getExtras();
    	
    	// getExtras returns null when the intent has no extras, so the bundle is tested before its
    	// keys are read.
    	if (bundle != null && keyCode == KeyEvent.KEYCODE_BACK)
    	{
    		if (bundle.containsKey("FromPN"))
    		{
		    	Intent intent = new Intent(Intent.ACTION_VIEW);
		        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		        intent.setClassName(this, MainMenu.class.getName());
		        startActivity(intent);
		        
		        finish();
    		}
    	}
    	
        return super.onKeyDown(keyCode, event);
    }
		
	/**
	 * Binds each Deal into a local_deal_item_layout row and passes the deals to a_2 through addAll
	 * in the constructor. The row's Deal tag is what the list click handler in onCreate reads.
	 */
	private class ItemsAdapter extends a_2<Deal>
	{
		public ItemsAdapter(List<Deal> deals)
		{
			addAll(deals);
		}

	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) 
	    {
	            View v = convertView;
	            
	            // A recycled convertView is reused as it is; a new row is inflated only when it is
	            // null.
	            if (v == null) 
	            {
	            	LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	                v = vi.inflate(R.layout.local_deal_item_layout, null);
	            }

	            Deal p = (Deal) getItem(position);
	            
	            if (p != null) 
	            {
	            	TextView txtTitle = (TextView) v.findViewById(R.id.dealTitle);
	                
	                if (txtTitle != null) 
	                {
	                	txtTitle.setText(GeneralUtils.capitalizeString(p.getTitle()));
	                	// The title and content views get the same translucent background: colour
	                	// 52, 73, 94 at alpha 135 of 255.
	                	txtTitle.setBackgroundColor(Color.argb(135, 52, 73, 94));
	                }
	                
	                ImageView imgProductImage = (ImageView)v.findViewById(R.id.itemImage);
	                
	                if (imgProductImage != null)
	                {
	                	imgProductImage.setTag(p);
	                }

	                TextView txtContent = (TextView) v.findViewById(R.id.dealContent);
	                
		            if (txtContent != null) 
		            {
		            	txtContent.setText(p.getContent());
		            	txtContent.setBackgroundColor(Color.argb(135, 52, 73, 94));
		            }
		            
		            // Without this tag, the click listener in onCreate ignores the row.
		            v.setTag(p);
	            }
	            return v;
	    }
	}
	
	/**
	 * Binds vendor groups into rows. Each newly inflated row gets its own click listener, which
	 * reads the group from the row tag at click time, so a recycled row opens whichever group it
	 * currently shows.
	 */
	private class GroupedDeaslItemsAdapter extends ArrayAdapter<GroupedVendorDeals>
	{
		private List<GroupedVendorDeals> items;
		
		public GroupedDeaslItemsAdapter(Context context, int resource, List<GroupedVendorDeals> objects) 
		{
			super(context, resource, objects);

			// Keeps the same list reference that was given to ArrayAdapter, and getView reads
			// positions from it directly.
			items = objects;
		}

	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) 
	    {
	            View v = convertView;
	            
	            if (v == null) 
	            {
	            	LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	            	
	                v = vi.inflate(R.layout.grouped_deal_item_layout, null);
	                
	                v.setOnClickListener(new View.OnClickListener() 
	                {
						
						@Override
						public void onClick(View v) 
						{
							// Here v is the clicked row, whose tag getView sets to the group it
							// currently shows.
							GroupedVendorDeals selectedItem = (GroupedVendorDeals)v.getTag();
							
							Map<String,String> params = new HashMap<String,String>();
							params.put("VENDOR_ID",String.valueOf(selectedItem.getVendorID()));
							params.put("VENDOR_NAME",selectedItem.getVendorName());

							// The vendor id and name are logged before VendorDealsPage opens.
							LogManager.logEvent("GROUPED_DEALS_GET_VENDOR_DEALS", params);

							Intent intent = new Intent(getApplicationContext(), VendorDealsPage.class);
				   			// The whole group goes as an extra, which putExtra accepts only if
				   			// GroupedVendorDeals is Parcelable or Serializable.
				   			intent.putExtra("GroupedVendorDeals",selectedItem);
				   			
				   			startActivity(intent);
						}
					});
	            }

	            GroupedVendorDeals p = items.get(position);
	            
	            if (p != null) 
	            {
	            	TextView txtProductName = (TextView) v.findViewById(R.id.resultName);
	                
	                if (txtProductName != null) 
	                {
	                	txtProductName.setText(String.format("%s", p.getVendorName()));
	                }
	                
	                ImageView imgProductImage = (ImageView)v.findViewById(R.id.itemImage);
	                
	                if (imgProductImage != null)
	                {
	                	imgProductImage.setTag(p);
	                }
	                
	                v.setTag(p);
	            }
	            return v;
	    }
	}	
}
