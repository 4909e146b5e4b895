/*
 * Shows a list of product feedback entries (user name, comment, avatar) under a header with the
 * like count. Feedback either arrives ready-made in the intent extras or, given only
 * FeedbackProductID, is fetched on a background thread that then sets the adapter and header on
 * the UI thread. Avatars with a URL load through ImageReceiver threads, which share
 * ImageDisplayer.imageCache and pass a displayer back to onImageReceived, where it is posted to
 * the UI thread. Entries without a URL get a built-in image chosen by index.
 */
package com.TalsaRa.Pages;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.TalsaRa.ImageDisplayer;
import com.TalsaRa.ImageReceivedCallback;
import com.TalsaRa.R;
import com.TalsaRa.bl.log.LogManager;
import com.TalsaRa.classes.Feedback;
import com.TalsaRa.classes.ProductFeedback;
import com.TalsaRa.util.GeneralUtils;
import com.TalsaRa.view.base.PRActivity;
import com.TalsaRa.view.main.MainMenu;
import com.TalsaRa.view.util.ImageUtil;

import java.io.IOException;
import java.lang.ref.SoftReference;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Deprecated
public class FeedbackPage extends PRActivity implements ImageReceivedCallback {


	/**
	 * An ImageReceiver starts itself in its constructor, so creating one begins the download at
	 * once and callers keep no reference to it.
	 */
	public class ImageReceiver extends Thread
	{
		String url;
		ImageReceivedCallback callback;
		ImageView view;
		
		public ImageReceiver(String url,ImageReceivedCallback callback,ImageView view)
		{
			super();
				
			this.url = url;
			this.callback = callback;
			this.view = view;
			
			this.start();			
		}
		
		@Override
		public void run() 
		{

			// The URL is decoded only when it isn't already cached; if decoding gives null, the
			// thread ends and the view keeps the empty drawable set in getView.
			if (!ImageDisplayer.imageCache.containsKey(url)){
				
				Bitmap bmp = ImageUtil.decodeStream(url);

				if (bmp == null) return;
				
				ImageDisplayer.imageCache.put(url, bmp);
			}
			
			// The row may have been rebound to another image while this one loaded.
			if (!url.equals(view.getTag())) return;
			
			Bitmap bmp = ImageDisplayer.imageCache.get(url);
			
			// The displayer holds soft references to the view and the bitmap, and onImageReceived
			// runs it on the UI thread.
			ImageDisplayer displayer = new ImageDisplayer(new SoftReference<ImageView>(view),
					new SoftReference<Bitmap>(bmp));
	    	
	    	callback.onImageReceived(displayer);	
		}	
		
		public Object fetch(String address) throws MalformedURLException,IOException 
		{
			URL url = new URL(address);
			return url.getContent();
		}	
	}
	
	
	/**
	 * Stays 0 unless the extras or the background fetch supply a count; the header shows this
	 * value.
	 */
	int likeCount = 0;
	long productID = 0;
	
	ArrayList<Feedback> feedbacks;
	
	String ImageURL = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_feedback_layout);
		
        Bundle bundle =  this.getIntent().getExtras();
        
        if (bundle.containsKey("ImageURL"))
        {
        	ImageURL = bundle.getString("ImageURL");
        }
        
        if (bundle.containsKey("LikeCount"))
        {
        	likeCount = bundle.getInt("LikeCount");
        }
        else
        {
        	likeCount = 0;
        }
        
        if (bundle.containsKey("ProductID"))
        {
        	productID = bundle.getLong("ProductID");
        }
        
        // Feedback has three sources, in this order: a parcelled list, a background fetch by
        // FeedbackProductID, or an empty list. In the fetch case feedbacks is still null when the
        // next block runs, so only the header is set, with 0 likes.
        if (bundle.containsKey("Feedbacks"))
        {
        	feedbacks = bundle.getParcelableArrayList("Feedbacks");
        }
        else if (bundle.containsKey("FeedbackProductID"))
        {
        	InitFeebackAsync();
        }
        else
        {
        	feedbacks = new ArrayList<Feedback>();
        }
        
        if (feedbacks != null){
	        ListView feedbackList = (ListView) findViewById(R.id.FeedbackList);
	        
	        adapter = new FeedbackAdapter(this, R.layout.product_feedback_item_layout, feedbacks,this);
	        feedbackList.setAdapter(adapter);
	        
	        setFixedHeaderLabel(String.format(getString(R.string.feedback_title),likeCount));
        }
        else
        {
        	// Shows 0 until InitFeebackAsync replaces the header with the fetched like count.
        	setFixedHeaderLabel(String.format(getString(R.string.feedback_title),0));
        }
        
        // When loading in the background, the event is logged once the product ID is known.
        if (bundle.containsKey("Feedbacks") || !bundle.containsKey("FeedbackProductID"))
        {
        	LogViewFeedbackPage();
        }
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){    	
		
		//Getting the data
    	Bundle bundle =  this.getIntent().getExtras();
    	
    	// Unlike DealsPage, this page passes FromPN on to MainMenu and doesn't call finish here;
    	// the key event still goes to super.
    	if (bundle != null && keyCode == KeyEvent.KEYCODE_BACK)
    	{
    		if (bundle.containsKey("FromPN"))
    		{
		    	Intent intent = new Intent(Intent.ACTION_VIEW);
		    	intent.putExtra("FromPN", true);
		        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		        intent.setClassName(this, MainMenu.class.getName());
		        startActivity(intent);
    		}
    	}
    	
        return super.onKeyDown(keyCode, event);
    }
	
	/**
	 * Adds the product only when productID is nonzero, so a page opened without a ProductID logs
	 * the event with empty params.
	 */
	private void LogViewFeedbackPage(){

		Map<String,String> params = new HashMap<String,String>();
		
		if (productID != 0)
		{
			params.put("Product",Long.valueOf(productID).toString());
		}
		
		LogManager.logEvent("View Feedback page", params);
	}
    	
	FeedbackAdapter adapter;
	
    /**
     * Shows the progress bar on the calling thread, then fetches on a new thread. The finally
     * block always posts the UI update, even after a caught SocketException.
     */
    private void InitFeebackAsync(){
    	
    	ShowProgressBar(true);
    	
    	Thread thread = new Thread(){

    		@Override
    		public void run() {
    		try {

    			Bundle bundle = getIntent().getExtras();
    			
	      		ProductFeedback result = ProductFeedback.GetProductFeedback(bundle.getLong("FeedbackProductID"));
	    
	      		if (result != null)
	      		{
		      		productID = result.getProductID();
		      		likeCount = result.getLikeCount();
		      		// The cast requires getFeedback to return an ArrayList; any other List type
		      		// throws ClassCastException.
		      		feedbacks = (ArrayList<Feedback>)result.getFeedback();
	      		}
	      		else
	      		{
		      		// When there is no result, the ID from the extras is kept, so the logged event
		      		// still names the product.
		      		productID = bundle.getLong("FeedbackProductID");
		      		likeCount = 0;	      			
	      		}		    
	      		
	      		//Ensuring array isnt null
	      		if (feedbacks == null)
	      		{
	      			feedbacks = new ArrayList<Feedback>();
	      		}
		    	} catch (SocketException e) {
		    			// Only SocketException is caught; any other exception still runs the
		    			// finally block and then leaves run.
		    			LogManager.error("Error getting feedback",e);
	    		}
	    		finally
	    		{
	    			// The null guard is repeated because the try body may exit before it reaches
	    			// its own guard.
	    			if (feedbacks == null)
	    			{
	    				feedbacks = new ArrayList<Feedback>();
	    			}
	    			
		    		runOnUiThread(new Runnable() {
	    				
	   					   @Override
	   					   public void run() {
	   						   
	    						ListView list = (ListView) findViewById(R.id.FeedbackList);
	    						
	    						adapter = new FeedbackAdapter(FeedbackPage.this, R.layout.product_feedback_item_layout, feedbacks,
	    								FeedbackPage.this);
	    						
	    				        list.setAdapter(adapter);
	    				        
	    				        setFixedHeaderLabel(String.format(getString(R.string.feedback_title),likeCount));
	    				        
	    				        DismissProgressBar();
	    				        
	    				        LogViewFeedbackPage();
	   					   }
		    		});
	    		}
    		}
    	};
		thread.start();   	
    }

    private class FeedbackAdapter extends ArrayAdapter<Feedback>
	{

		private List<Feedback> items;
		
		private ImageReceivedCallback imageRenderCallback;
		
		public FeedbackAdapter(Context context, int resource, List<Feedback> objects,ImageReceivedCallback imageRenderCallback) {
			super(context, resource, objects);

			items = objects;
			
			this.imageRenderCallback = imageRenderCallback; 
		}

	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) 
	    {
	            View v = convertView;
	            
	            if (v == null) 
	            {
	            	LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	                v = vi.inflate(R.layout.product_feedback_item_layout, null);
	            }

	            Feedback p = items.get(position);
	            
	            // The tag is set before the null check, so a null entry replaces the recycled
	            // row's old tag.
	            v.setTag(p);
	            
	            if (p != null) 
	            {
	            	TextView username = (TextView) v.findViewById(R.id.lblUserName);
	                
	            	if (username != null) 
	                {
	            		username.setText(p.getUsername());
	                }
	            	
	            	TextView comments = (TextView) v.findViewById(R.id.lblComments);
	                
	            	if (comments != null) 
	                {
	            		comments.setText(p.getComment());
	                }
	            	
	            	ImageView userImage = (ImageView)v.findViewById(R.id.userImage);
	            	
	            	// Clearing the drawable and tagging the view with the new URL means an
	            	// ImageReceiver started for this row's previous entry finds a different tag
	            	// and draws nothing.
	            	userImage.setImageDrawable(null);
	            	userImage.setTag(p.getImageURL());
	                
	                // A non-empty URL takes precedence over the built-in index; an index of -1
	                // means no built-in image, and the view stays blank.
	                if (!p.getImageURL().equals(""))
	                {
	        	            new ImageReceiver(p.getImageURL(),this.imageRenderCallback,userImage);	                	
	                }
	                else if(p.getUserImageID() != -1)
	                {
	                	userImage.setImageResource(GeneralUtils.GetUserImageIDByIndex(p.getUserImageID()));
	                }
	            }
	            return v;
	    }
	}

	/**
	 * Called from ImageReceiver threads: runOnUiThread queues the displayer, and the catch logs
	 * anything thrown while posting it.
	 */
	@Override
	public void onImageReceived(ImageDisplayer displayer) {
    	try
    	{
    		runOnUiThread(displayer);
    	}
    	catch (Exception e) {
			
			LogManager.error("Error updating image received",e);
		}		
	}	
}
