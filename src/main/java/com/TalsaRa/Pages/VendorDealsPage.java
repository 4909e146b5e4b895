/*
 * Shows the deals of one vendor, passed in the launch intent as a parcelable under
 * "GroupedVendorDeals", and opens a tapped deal in ViewSite. onCreate reads the vendor and calls
 * LoadOnlineDealsAsync. That method fetches the vendor's deals for the current user's shipping
 * country on a background thread, then wraps them in ItemsAdapter and binds them to the list on
 * the UI thread. When a row is tapped, its deal is stored in the shared selectedDeal field before
 * the visit is logged, reported in the background and opened in ViewSite. Back handling differs
 * when the page was launched with "FromPN".
 */
package com.TalsaRa.Pages;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.TalsaRa.R;
import com.TalsaRa.bl.conf.AppState;
import com.TalsaRa.bl.log.LogManager;
import com.TalsaRa.classes.Deal;
import com.TalsaRa.classes.GroupedVendorDeals;
import com.TalsaRa.model.user.User;
import com.TalsaRa.util.GeneralUtils;
import com.TalsaRa.view.base.PRActivity;
import com.a.a.a_2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VendorDealsPage extends PRActivity {
	
	ItemsAdapter adapter;
	GroupedVendorDeals selectedVendor;
	Deal selectedDeal;
	List<Integer> dealIDs = new ArrayList<Integer>();
	List<Deal> onlineDeals;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.vendor_deals_layout);
		
		// read the selected vendor
		Bundle bundle = getIntent().getExtras();
		
		// Without the vendor extra there is nothing to load, so the page returns to the main menu
		// instead.
		if (bundle != null && bundle.containsKey("GroupedVendorDeals")) {
			this.selectedVendor = (GroupedVendorDeals) bundle.getParcelable("GroupedVendorDeals");
			
			// set the vendor name in the header
			this.setFixedHeaderLabel(this.selectedVendor.getVendorName());
			
			LoadOnlineDealsAsync();
			
		} else {
			this.redirectToMainMenu();
		}
	}
	
	private void LoadOnlineDealsAsync() {

		// The fetch runs off the UI thread. An exception is logged and replaced by an empty list.
		// The finally block still runs after the catch's return, so the list is bound either way,
		// and is empty on failure.
		new Thread() {
			
			public void run() {
				
				try {
					
					VendorDealsPage.this.ShowProgressBar(true);
					
					onlineDeals = Deal.GetDealsByVendor(selectedVendor.getVendorID(),User.currentUser().getShippingCountryID());

				} catch (Exception ex) {

					LogManager
							.error("Error loading online deals async",
									ex);
					onlineDeals = new ArrayList<Deal>();
					
					return;
					
				} finally {
					
					// View work has to happen on the UI thread, so creating the adapter,
					// dismissing the progress bar and binding are posted there once onlineDeals is
					// set.
					VendorDealsPage.this.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							
							// create the items adapter
							ItemsAdapter adapter = new ItemsAdapter(getBaseContext(),
									R.layout.deal_item_layout,
									onlineDeals);
							
							
							// stop progress bar
							VendorDealsPage.this.DismissProgressBar();
							
														
							// assign the adapter to a list view
							ListView listView = (ListView) findViewById(R.id.OnlineDealsList);

							com.a.a.a.a.a swipeAdapter = new com.a.a.a.a.a(adapter);
							swipeAdapter.a(listView);
							
							// The list view receives the wrapper built around the adapter, not the
							// adapter itself.
							listView.setAdapter(swipeAdapter);
							adapter.notifyDataSetChanged();
						}
					});
				}

			}

		}.start();

	}
	
	/**
	 * Row adapter for Deal items. The context and resource id arguments are not used; only the
	 * list is passed on to addAll.
	 */
	private class ItemsAdapter extends a_2<Deal> {

		public ItemsAdapter(Context context,
				int textViewResourceId, List<Deal> objects) {
			
			super();
			
			this.addAll(objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			View view = convertView;
			Deal deal;

			// Rows are recycled, so the click listener is attached only when a row is first
			// inflated. It reads the deal from the view's tag, which every bind below overwrites,
			// so a recycled row opens the deal it currently shows.
			if (view == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = vi.inflate(R.layout.deal_item_layout, null);
				
				view.setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View v) {
						
						selectedDeal = (Deal) v.getTag();
						
						// A deal with an empty URL is ignored, since there is no page to open.
						if (selectedDeal != null && selectedDeal.getUrl().length() > 0) {							
							
							Map<String, String> parameters = new HashMap<String, String>();
							parameters.put("VendorName", selectedDeal.getTitle());
							parameters.put("ProductName",selectedDeal.getProductName());
							parameters.put("DEAL_SOURCE", "Deal page");
							LogManager.logEvent("DEAL_VISIT_SITE", parameters);	
							
							// Copied into a final local so the background visit report uses this
							// click's deal even if a later tap replaces selectedDeal.
							final Deal dealToSubmit = selectedDeal;
							new Thread() {
								public void run() {
									dealToSubmit.SubmitVisit();
								}
							}.start();
							
							Intent intentLaunchBrowser = new Intent(VendorDealsPage.this, ViewSite.class);
							intentLaunchBrowser.putExtra("VendorName",selectedDeal.getTitle());
							intentLaunchBrowser.putExtra("ProductName",selectedDeal.getProductName());
							intentLaunchBrowser.putExtra("ProductURL",selectedDeal.getUrl());
							startActivity(intentLaunchBrowser);
						}
					}
				});
			}

			deal = (Deal) this.getItem(position);
			
			if (deal != null) {

				TextView tv = (TextView) view.findViewById(R.id.dealTitle);

				if (tv != null) {
					// Alpha 135 of 255 gives a roughly half-transparent tint, which all three text
					// fields share.
					tv.setBackgroundColor(Color.argb(135, 52, 73, 94));
					tv.setText(String.format("@ %s", GeneralUtils.capitalizeString(deal.getTitle())));
					
					if (AppState.getNormalFont() != null) {
						tv.setTypeface(AppState.getNormalFont());
					}
				}

				ImageView iv = (ImageView) view
						.findViewById(R.id.itemImage);

				if (iv != null) {
					iv.setTag(deal);
				}

				

				tv = (TextView) view.findViewById(R.id.markDown);

				if (tv != null) {
					// An empty or "0%" markdown hides the badge. Otherwise ".00" is removed and
					// "%%" adds a literal percent sign, so "25.00" shows as "25% OFF".
					if (deal.getMarkdownPercent().equals("") || deal.getMarkdownPercent().equals("0%")) {
						tv.setVisibility(View.GONE);
					} else {
						tv.setBackgroundColor(Color.argb(135, 52, 73, 94));
						tv.setText(String.format("%s%% OFF", deal.getMarkdownPercent().replace(".00", "")));
						// Set explicitly because a recycled row may have been hidden by a previous
						// deal with no markdown.
						tv.setVisibility(View.VISIBLE);
						if (AppState.getNormalFont() != null) {
							tv.setTypeface(AppState.getNormalFont());
						}
					}
					
				}

				tv = (TextView) view.findViewById(R.id.dealContent);
				
				if (tv != null) {
					tv.setBackgroundColor(Color.argb(135, 52, 73, 94));
					tv.setText(deal.getProductName());
					if (AppState.getNormalFont() != null) {
						tv.setTypeface(AppState.getNormalFont());
					}
				}

				view.setTag(deal);
			}

			return view;
		}
	}
	
	/**
	 * When opened from "FromPN", back reopens DealsPage, clearing the activities above
	 * it, and finishes this page. Other launches get default key handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Bundle bundle = getIntent().getExtras();
		if (keyCode == KeyEvent.KEYCODE_BACK && bundle != null && bundle.containsKey("FromPN")) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.putExtra("FromPN", true);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setClassName(this, DealsPage.class.getName());
			startActivity(intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

}
