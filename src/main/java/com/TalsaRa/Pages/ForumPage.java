/*
 * Shows two switchable lists, community questions and consumer feedback items, chosen by two radio
 * buttons, and lets the user open a question or start asking a new one. LoadList fetches both
 * lists on a background thread and then, on the UI thread, selects the community button and
 * rebuilds the list from the questions field. Each radio listener reacts only when its button
 * becomes checked, and either attaches a fresh adapter or shows the no-questions view instead of
 * the list. The questions and feedbacks fields are written by the loader thread and read by the
 * listeners on the UI thread. Avatars caches decoded avatar bitmaps for the community rows.
 */
package com.TalsaRa.Pages;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.TalsaRa.ImageDisplayer;
import com.TalsaRa.ImageReceivedCallback;
import com.TalsaRa.R;
import com.TalsaRa.bl.log.LogManager;
import com.TalsaRa.classes.CommunityQuestion;
import com.TalsaRa.model.user.User;
import com.TalsaRa.util.GeneralUtils;
import com.TalsaRa.view.base.PRActivity;
import com.TalsaRa.view.util.ImageUtil;
import com.a.a.a_2;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ForumPage extends PRActivity implements ImageReceivedCallback 
{
	/**
	 * Null until the first load finishes; both listeners treat null the same as an empty list.
	 */
	List<CommunityQuestion> questions;
	List<CommunityQuestion> feedbacks;
	/**
	 * Keyed by item image ID and filled lazily in CommunityItemsAdapter.getView; nothing here
	 * removes entries, so each distinct ID is decoded at most once per activity instance.
	 */
	HashMap<Integer, Bitmap> Avatars;
	ItemsAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forum_layout);
		// Created before any adapter exists, because CommunityItemsAdapter.getView reads it
		// without a null check.
		Avatars = new HashMap<Integer, Bitmap>();

		RadioButton btnCommunity = (RadioButton)findViewById(R.id.btnCommunity);
		RadioButton btnProduct = (RadioButton)findViewById(R.id.btnProducts);

		// Both listener fields are set by field initializers, which run before onCreate, so they
		// are already non-null here.
		btnProduct.setOnCheckedChangeListener(rbFeedbackListener);
		btnCommunity.setOnCheckedChangeListener(rbCommunitybackListener);

		SetLabelAddButton();
	}

	@Override
	protected void onResume() 
	{
		super.onResume();
		// Reloads on every return to the foreground, so the lists reflect questions added
		// elsewhere since the last load.
		LoadList();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// Only RESULT_OK reloads; the request code is not checked, so any request started with
		// startActivityForResult here counts.
		if(resultCode == Activity.RESULT_OK)
		{
			LoadList();
		}
	}

	public void SetLabelAddButton()
	{
		((ImageButton)findViewById(R.id.HeaderAddButton)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				// Request code 0; the outcome comes back through onActivityResult.
				startActivityForResult(new Intent(getApplicationContext(), AskQuestion.class), 0);
			}
		});
	}

	/**
	 * Unchecking fires this too when the other button is selected; the checked test ignores that
	 * event so only the newly selected tab touches the list.
	 */
	private CompoundButton.OnCheckedChangeListener rbFeedbackListener = new CompoundButton.OnCheckedChangeListener()
	{
		@Override
		public void onCheckedChanged(CompoundButton view, boolean checked) 
		{
			ListView lvPolls = (ListView)findViewById(R.id.PollLists);
			View questionNotFoundView = findViewById(R.id.noQuestionsFound);

			if(checked)
			{
				if(feedbacks != null && !feedbacks.isEmpty())
				{
					// A new adapter is built on each selection; only the feedbacks list reaches
					// it, because the constructor ignores the context and layout arguments.
					ItemsAdapter feedbackAdapter = new ItemsAdapter(getBaseContext(), R.layout.community_feedback_item_layout, feedbacks);
					DismissProgressBar();

					com.a.a.a.a.a animAdapter = new com.a.a.a.a.a(feedbackAdapter);
					animAdapter.a(lvPolls);

					lvPolls.setVisibility(View.VISIBLE);
					questionNotFoundView.setVisibility(View.GONE);
					lvPolls.setAdapter(animAdapter);
				}
				else
				{
					lvPolls.setVisibility(View.GONE);
					questionNotFoundView.setVisibility(View.VISIBLE);
				}
			}
		}		
	};

	private CompoundButton.OnCheckedChangeListener rbCommunitybackListener = new CompoundButton.OnCheckedChangeListener()
	{
		@Override
		public void onCheckedChanged(CompoundButton view, boolean checked) 
		{
			ListView lvPolls = (ListView)findViewById(R.id.PollLists);
			View questionsNotFoundView = findViewById(R.id.noQuestionsFound); 
			
			if(checked)
			{	
                // Dismissed before the data check, so the progress bar goes away on both the list
                // and the empty-view paths.
                DismissProgressBar();
                
				if(questions != null && !questions.isEmpty())
				{
					lvPolls.setVisibility(View.VISIBLE);
					questionsNotFoundView.setVisibility(View.GONE);
					
					// Rebuilds the adapter from the current questions field rather than reusing an
					// earlier one.
					UpdateListWithQuestions();
				}
				else
				{
					lvPolls.setVisibility(View.GONE);
					questionsNotFoundView.setVisibility(View.VISIBLE);
				}
			}
		}		
	};

	@Override
	public void onImageReceived(ImageDisplayer imageDisplayer) 
	{	
		try
		{			
			// runOnUiThread takes the ImageDisplayer as a Runnable, so its view updates run on the
			// UI thread whichever thread calls back; a failure while posting is logged instead of
			// thrown.
			runOnUiThread(imageDisplayer);
		}
		catch(Exception ex)
		{
			LogManager.error("Error updating image received", ex);
		}		

	}

	/**
	 * Starts itself from its constructor, so creating an instance is enough to begin filling
	 * ImageDisplayer.imageCache, which is keyed by URL.
	 */
	public class ImageReceiver extends Thread
	{
		String url;
		ImageReceivedCallback callback;
		ImageView view;

		public ImageReceiver(String url, ImageReceivedCallback callback, ImageView view  ) 
		{
			this.url = url;
			this.callback = callback;
			this.view = view;
			// Fields are assigned before start() so the new thread sees them in run().
			start();
		}

		@Override
		public void run() 
		{			
			// Download the image into the shared cache if it isn't there yet
			if(!ImageDisplayer.imageCache.containsKey(url))
			{
				// A null decode is not cached, so a later receiver for the same URL tries the
				// download again.
				Bitmap bitmap = ImageUtil.decodeStream(this.url);
				if(bitmap != null)
					ImageDisplayer.imageCache.put(url, bitmap);
			}
		}


		/**
		 * Builds a java.net.URL, which throws MalformedURLException for an unparseable address,
		 * and returns whatever URL.getContent yields.
		 */
		public Object fetch(String address) throws MalformedURLException, IOException 
		{
			URL url = new URL(address);
			return url.getContent();
		}

	}

	private void LoadList()
	{
		// Hidden later by the community listener, by the explicit dismiss after selection, or by
		// the error path below.
		ShowProgressBar(true);
	      // Parallel execute
		  Thread threadLoad = new Thread()
		  {
            public void run()
            {
            	try {
            		feedbacks = new ArrayList<CommunityQuestion>();
            		feedbacks = CommunityQuestion.GetConsumerQuestions();

            		// If any fetch here throws, including when there is no current user, the outer
            		// catch logs it and the UI is only un-blocked, leaving the previous lists
            		// shown.
            		questions = CommunityQuestion.GetLatestQuestions(User.currentUser().getConsumerID());

            		// Views may only be touched on the UI thread, so selection and list rebuilding
            		// are posted there.
            		runOnUiThread(new Runnable()
            		{
            			@Override
            			public void run()
            			{
            				try
            				{
                                RadioButton btnCommunity = (RadioButton)findViewById(R.id.btnCommunity);
                                // If the button was not checked yet, this fires
                                // rbCommunitybackListener, which toggles the empty view. When it
                                // was already checked no change event fires, so the listener is
                                // called directly. The explicit rebuild below still runs.
                                if(btnCommunity.isChecked())
                                	rbCommunitybackListener.onCheckedChanged(btnCommunity, true);
                                else
                                	btnCommunity.setChecked(true);   
                                
                                DismissProgressBar();
                                
                                UpdateListWithQuestions();
            				}
            				catch(Exception ex)
            				{
            					LogManager.error("Failed loading questions to UI", ex);
            				}
            			}
            		});
            	}
            	catch(Exception ex)
            	{
            		// A failure in either fetch is logged and only the progress bar is dismissed.
            		LogManager.error("Failed loading questions", ex);
            		runOnUiThread(new Runnable()
            		{
            			@Override
            			public void run()
            			{
            				DismissProgressBar();
            			}
            		});
            	}
            }			  
		  };

		  threadLoad.start();
	}
	
	/**
	 * Each call replaces the list adapter with a new one over the current questions, so the rows
	 * always match the latest load.
	 */
	private void UpdateListWithQuestions() {
		CommunityItemsAdapter qAdapter = new CommunityItemsAdapter(getBaseContext(), R.layout.community_feedback_item_layout, questions);
		ListView lvPolls = (ListView)findViewById(R.id.PollLists);
		
		com.a.a.a.a.a animAdapter = new com.a.a.a.a.a(qAdapter);
		animAdapter.a(lvPolls);
		
		lvPolls.setAdapter(animAdapter);
	}

	/**
	 * Binds community question rows with full, untruncated text and avatars taken from the Avatars
	 * cache.
	 */
	private class CommunityItemsAdapter extends a_2<CommunityQuestion>
	{

		public CommunityItemsAdapter(Context context, int textViewResourceId, List<CommunityQuestion> objects) 
		{
			// Only the list is used; the context and resource ID arguments are ignored.
			super.addAll(objects);
		}		

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View view = convertView;
			// The click listener is attached only when a row is inflated; it reads the question
			// from the view tag, and the tag is reset on every bind below, so a recycled row opens
			// its current item.
			if(view == null)
			{
				// This is a new view we inflate the new layout
				LayoutInflater layoutInflater = (LayoutInflater)getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
				view = layoutInflater.inflate(R.layout.community_feedback_item_layout, null);	
				view.setOnClickListener(new View.OnClickListener() 
				{
					public void onClick(View view) 
					{
						CommunityQuestion question = (CommunityQuestion)view.getTag();

						Intent CreateCommentIntent = new Intent(getApplicationContext(), QuestionPage.class);
						CreateCommentIntent.putExtra("Question", question);
						startActivity(CreateCommentIntent);
					}
				});	
			}	

			final CommunityQuestion item = (CommunityQuestion)getItem(position);
			view.setTag(item);

			if (item != null)
			{				
				TextView tvTitle = (TextView)view.findViewById(R.id.lblTitle);

				if(tvTitle != null)
				{
					tvTitle.setText(item.getTitle());
				}

				TextView tvUserName = (TextView)view.findViewById(R.id.lblUserName);

				if(tvUserName != null)
				{
					tvUserName.setText(item.getUsername());
				}

				TextView tvContent = (TextView)view.findViewById(R.id.lblContent);
				
				if(tvContent != null)
				{
					tvContent.setText(item.getContent());
				}

				TextView tvComments = (TextView)view.findViewById(R.id.lblComments);
				if(tvComments != null)
				{
					// Exactly 1 picks the singular format string; 0 and anything above 1 use the
					// plural one, so a count of 3 is formatted with comment_count.
					if(item.getCommentCount() == 1)
					{
						tvComments.setText(String.format(getString(R.string.one_comment_count), item.getCommentCount()));
					}
					else
					{
						tvComments.setText(String.format(getString(R.string.comment_count), item.getCommentCount()));
					}				
				}

				TextView tvUserLevel = (TextView)view.findViewById(R.id.txtLevel);
				if(tvUserLevel != null)
				{
					tvUserLevel.setText(getString(GeneralUtils.GetUserLevelStringIDByLevel(item.getLevel())));
				}

				ImageView imageView = (ImageView)view.findViewById(R.id.userImage);

				if(imageView != null)
				{
					Bitmap imageResource = null;

					// The first row with a given image ID, say 5, decodes the resource and stores
					// it; later rows with ID 5 reuse that bitmap instead of decoding again.
					if(!Avatars.containsKey(item.getImageID()))
					{
						Bitmap img = BitmapFactory.decodeResource(getResources(), GeneralUtils.GetUserImageIDByIndex(item.getImageID()));
						Avatars.put(item.getImageID(), img);
						imageResource = img;
					}
					else
					{
						imageResource = Avatars.get(item.getImageID());
					}

					imageView.setImageBitmap(imageResource);
				}
			}

			return view;
		}
	}

	/**
	 * Binds feedback rows, truncating title and content to 60 characters and the username to 30
	 * through GeneralUtils.TruncateString.
	 */
	private class ItemsAdapter extends a_2<CommunityQuestion>
	{
		public ItemsAdapter(Context context, int textViewResourceId, List<CommunityQuestion> objects) 
		{
			super.addAll(objects);
		}		

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View view = convertView;
			if(view == null)
			{
				// This is a new view we inflate the new layout
				LayoutInflater layoutInflater = (LayoutInflater)getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
				view = layoutInflater.inflate(R.layout.community_feedback_item_layout, null);	
				view.setOnClickListener(new View.OnClickListener() 
				{
					public void onClick(View view) 
					{
						CommunityQuestion question = (CommunityQuestion)view.getTag();

						// A row bound to a null item keeps a null tag, so clicking it does
						// nothing.
						if(question != null)
						{
							Intent CreateCommentIntent = new Intent(getApplicationContext(), QuestionPage.class);
							CreateCommentIntent.putExtra("Question", question);
							startActivity(CreateCommentIntent);
						}
					}
				});	
			}	

			final CommunityQuestion item = (CommunityQuestion)getItem(position);
			view.setTag(item);

			if (item != null)
			{				
				TextView tvTitle = (TextView)view.findViewById(R.id.lblTitle);

				if(tvTitle != null)
				{
					tvTitle.setText(GeneralUtils.TruncateString(item.getTitle(), 60));
				}

				TextView tvUserName = (TextView)view.findViewById(R.id.lblUserName);

				if(tvUserName != null)
				{
					tvUserName.setText(GeneralUtils.TruncateString(item.getUsername(), 30));
				}

				TextView tvContent = (TextView)view.findViewById(R.id.lblContent);
				if(tvContent != null)
				{
					tvContent.setText(GeneralUtils.TruncateString(item.getContent(), 60));
				}

				TextView tvComments = (TextView)view.findViewById(R.id.lblComments);
				if(tvComments != null)
				{
					if(item.getCommentCount() == 1)
					{
						tvComments.setText(String.format(getString(R.string.one_comment_count), item.getCommentCount()));
					}
					else
					{
						tvComments.setText(String.format(getString(R.string.comment_count), item.getCommentCount()));
					}				
				}

				TextView tvUserLevel = (TextView)view.findViewById(R.id.txtLevel);
				if(tvUserLevel != null)
				{
					tvUserLevel.setText(getString(GeneralUtils.GetUserLevelStringIDByLevel(item.getLevel())));
				}

				ImageView imageView = (ImageView)view.findViewById(R.id.userImage);

				if(imageView != null)
				{
					// Sets the avatar by resource ID on every bind, without going through the
					// Avatars cache.
					imageView.setImageResource(GeneralUtils.GetUserImageIDByIndex(item.getImageID()));
				}
			}

			return view;
		}
	}

}
