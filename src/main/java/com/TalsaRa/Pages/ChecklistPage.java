/*
 * Shows the checklist for a product passed in as a Parcelable and lets the user tick items. The
 * list is fetched on a worker thread and bound on the UI thread through an animated wrapper
 * adapter, with an empty-state view when there are no items. Each tick or untick is saved at once
 * through ChecklistDataAdapter, which also decides the starting state of every row. Without a
 * Product extra the screen redirects to the main menu.
 */
package com.TalsaRa.Pages;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.TalsaRa.R;
import com.TalsaRa.bl.log.analytics.AnalyticsEvents;
import com.TalsaRa.classes.Checklist;
import com.TalsaRa.classes.ChecklistDataAdapter;
import com.TalsaRa.classes.FlipImageView;
import com.TalsaRa.model.product.Product;
import com.TalsaRa.view.base.PRActivity;
import com.listadapter.ArrayListAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Deprecated
public class ChecklistPage extends PRActivity
{
	/**
	 * Stores which checklist items are marked; getView reads it and both click handlers write to
	 * it.
	 */
	ChecklistDataAdapter checklistAdapter;		
	/**
	 * Starts as an empty list so it is never null before the worker thread replaces it with the
	 * fetched items.
	 */
	List<Checklist> checklist;
	Product currProduct;
	ItemsAdapter adapter;
	
	@Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.product_checklist_layout);     
        checklistAdapter = new ChecklistDataAdapter(new WeakReference<>(ChecklistPage.this)); 
        checklist = new ArrayList<Checklist>();
        
        Bundle extras = getIntent().getExtras();
        // getExtras() is assumed non-null here; an intent without extras would throw.
        if(extras.containsKey("Product"))
		{
			currProduct = (Product)extras.getParcelable("Product");
			LoadDataAsync();
		}
		else
		{
			redirectToMainMenu();
		}
	}
	
	//================ Load Data ==================================================
	private void LoadDataAsync()
	{
		// The progress bar is shown before the thread starts and dismissed in the finally block,
		// so it is cleared even if the fetch throws.
		ShowProgressBar(true);
		new Thread()
		{
			public void run() 
			{ 	
				try 
				{		
					// The fetch runs off the UI thread and its result replaces the shared
					// checklist field.
					checklist = Checklist.GetChecklistByProduct(currProduct.getId());
					// Views may only be touched on the main thread, so the adapter is created and
					// bound in a posted Runnable.
					runOnUiThread(new Runnable() 
					{					
						@Override
						public void run() 
						{
							adapter = new ItemsAdapter(ChecklistPage.this, R.layout.product_checklist_item_layout, checklist);
							ListView lbResults = (ListView) findViewById(R.id.lbChecklist);		
							
							com.listadapter.animation.wrapper.AnimatedListAdapter swipeAdapter = new com.listadapter.animation.wrapper.AnimatedListAdapter(adapter);
							
							// The wrapper is given the ListView before it is set as the list's
							// adapter.
							swipeAdapter.setListView(lbResults);
							lbResults.setAdapter(swipeAdapter);
							
							View noDataView = findViewById(R.id.noChecklist);
							// With zero items the list is hidden and the noChecklist view is shown
							// instead; otherwise it is the other way round.
							if(checklist.size() == 0)
							{						
								lbResults.setVisibility(View.GONE);
								noDataView.setVisibility(View.VISIBLE);
							}
							else
							{
								lbResults.setVisibility(View.VISIBLE);
								noDataView.setVisibility(View.GONE);
							}
						}					
					});
				} 
				finally
				{
					DismissProgressBar();
					// This runs on the worker thread, after the UI Runnable has been posted but
					// not necessarily after it has run.
					LogChecklist();	
				}
			}
		}.start();
	}
	
	/**
	 * The product action is always logged when a product is set, while the count parameter is
	 * added only when checklist is non-null.
	 */
	private void LogChecklist() 
	{
		if(currProduct != null)
		{
			Map<String, String> eventParams = new HashMap<String, String>();
			if(checklist != null)
				eventParams.put(AnalyticsEvents.CHECKLIST_COUNT.name(), String.valueOf(checklist.size()));
			currProduct.logAction(AnalyticsEvents.CHECKLIST_COUNT, eventParams);
		}
	}

	//================ Load Data Adapter ========================================================
	private class ItemsAdapter extends ArrayListAdapter<Checklist>
	{		
		public ItemsAdapter(Context context, int layoutId,List<Checklist> items)
		{
			super();
			// The items are copied into the adapter, so later changes to the checklist field do
			// not reach the list.
			this.addAll(items);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			// A row is inflated and given its click listener only once; recycled rows keep that
			// listener, which stays correct because it reads the item from the tag set on every
			// bind.
			if (convertView == null)
			{  
				LayoutInflater viewInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = viewInflater.inflate(R.layout.product_checklist_item_layout, null);
				
				convertView.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v) 
					{
						Checklist currItem = (Checklist)v.getTag();
						
						FlipImageView chbCheckStatus = (FlipImageView) v.findViewById(R.id.chbCheckStatus);
						if(chbCheckStatus != null)
						{
							// Flipped means marked. Tapping a marked row unflips it and deletes
							// its record; tapping an unmarked row flips it and inserts one.
							if(chbCheckStatus.isFlipped())
							{
								chbCheckStatus.setFlipped(false);
								checklistAdapter.DeleteChecklistItem(currItem.getId());								
							}
							else
							{
								chbCheckStatus.setFlipped(true);
								checklistAdapter.InsertChecklistItem(currItem.getId());								
							}
						}						
					}
				});				
			}			
			
			// Everything below runs on every bind, so a recycled row is fully rebound for the new
			// position.
			Checklist currItem = (Checklist)this.getItem(position);
			if(currItem != null)
			{
				convertView.setTag(currItem);
				
				TextView title = (TextView)convertView.findViewById(R.id.checklistContent);
				if(title != null)
				{
					title.setText(currItem.getContent());
				}
				
				// complete checkbox
				FlipImageView chbCheckStatus = (FlipImageView) convertView.findViewById(R.id.chbCheckStatus);
				chbCheckStatus.setTag(currItem);
				
				if(chbCheckStatus != null)
				{
					// The flip state is always reset from stored data, because a recycled view
					// still shows the previous row's state.
					if(checklistAdapter.isChecklistItemMarked(currItem.getId()))
					{
						chbCheckStatus.setFlipped(true);
					}
					else
					{
						chbCheckStatus.setFlipped(false);
					}
					
					// The checkbox gets its own listener on every bind and takes the item from its
					// own tag, so taps on the checkbox toggle state the same way as taps on the
					// row.
					chbCheckStatus.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v) 
						{
							Checklist currItem = (Checklist)v.getTag();
							FlipImageView chkView = (FlipImageView)v;
							
							if(chkView != null)
							{
								if(chkView.isFlipped())
								{
									checklistAdapter.DeleteChecklistItem(currItem.getId());
									chkView.setFlipped(false);
								}
								else
								{
									checklistAdapter.InsertChecklistItem(currItem.getId());
									chkView.setFlipped(true);
								}
							}
						}
					});
				}
			}
			return convertView;
		}		
	}	
}
