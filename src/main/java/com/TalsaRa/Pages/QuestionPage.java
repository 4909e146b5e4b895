/*
 * Shows one community question, passed as a parcelable "Question" extra, together with its
 * responses and a box for posting a new response; without that extra the page redirects to the
 * main menu. Posting runs question.AddResponse in an AsyncTask, then clears the box, reloads the
 * list through LoadList, hides the keyboard and raises the local comment counter. LoadList fetches
 * the responses on a background thread and swaps in a new adapter on the UI thread, toggling
 * between the list and a "no answers" view. Tapping a response opens a like dialog that sends
 * AddResponseLike in the background and redraws the list.
 */
package com.TalsaRa.Pages;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.TalsaRa.R;
import com.TalsaRa.bl.log.LogManager;
import com.TalsaRa.classes.CommunityQuestion;
import com.TalsaRa.classes.CommunityQuestionResponse;
import com.TalsaRa.model.user.User;
import com.TalsaRa.util.GeneralUtils;
import com.TalsaRa.view.base.PRActivity;

import java.util.List;

public class QuestionPage extends PRActivity {

	/**
	 * Set once in onCreate from the intent extra and read by every later handler and background
	 * task.
	 */
	CommunityQuestion question;
	/**
	 * Replaced as a whole on each LoadList run by the worker thread; the adapter built afterwards
	 * wraps this same list object.
	 */
	List<CommunityQuestionResponse> response;
	/**
	 * Rebuilt on every load; the like task checks it for null because it may not exist yet if no
	 * load has finished.
	 */
	CommunityResponseItemsAdapter responseAdapter;
	/**
	 * Written by a row's click listener and read later by the like task's doInBackground, not
	 * captured when the dialog opens.
	 */
	CommunityQuestionResponse selectedResposne;
	
	/**
	 * Seeded from question.getCommentCount() in SetupQuestion and then raised locally after each
	 * post instead of being refetched.
	 */
	int commentCount = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.question_layout);
	    
	    Bundle extras = null;
        extras  = getIntent().getExtras();
        
        // Verify that we received the correct values
        if (extras != null && extras.containsKey("Question"))
        {
        	question = (CommunityQuestion) extras.getParcelable("Question");
        	// LoadList reads question, so the parcelable must be assigned before this call;
        	// SetupQuestion then fills the header while the fetch runs.
        	InitAddResponse();
        	LoadList();
        	SetupQuestion(question);
        }
        else
        {
        	// redirect to main menu
    		redirectToMainMenu();
        }
	    
	}
	
	private void InitAddResponse()
	{
		Button btnAddResponse = (Button) findViewById(R.id.btnSend);
		btnAddResponse.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				EditText txtMsg = (EditText) findViewById(R.id.txtMsg);
				
				// Text that is empty after trimming is ignored; only the check trims, so the
				// untrimmed text is what gets posted.
				if (txtMsg.getText().toString().trim().length() != 0)
				{
					(new AsyncTask<Void, Void, Double>() {

						protected void onPostExecute(Double result) {
							// onPostExecute already runs on the UI thread, so runOnUiThread
							// executes this Runnable at once.
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									
									EditText txtMsg = (EditText) findViewById(R.id.txtMsg);
									txtMsg.setText("");
									
									LoadList();
									InputMethodManager imm = (InputMethodManager) getSystemService(QuestionPage.INPUT_METHOD_SERVICE);
									imm.hideSoftInputFromWindow(txtMsg.getWindowToken(),0);
									IncreaseCommentCounter();
								}
								
								// Example: with 0 comments a post makes 1 and picks
								// one_comment_count; the next post makes 2 and picks
								// comment_count.
								public void IncreaseCommentCounter()
								{
									commentCount++;
									TextView lblComments = (TextView) findViewById(R.id.lblComments);
									if(lblComments != null)
									{
										if(commentCount == 1)
										{
											lblComments.setText(String.format(getString(R.string.one_comment_count), commentCount));
										}
										else
										{
											lblComments.setText(String.format(getString(R.string.comment_count), commentCount));
										}
									}
								}
							});
						}

						protected Double doInBackground(
								Void... params) {
							// The message is read again from the field rather than passed in; it
							// is still there because the field is cleared only in onPostExecute.
							EditText txtMsg = (EditText) findViewById(R.id.txtMsg);
							question.AddResponse(User.currentUser().getConsumerID(), txtMsg.getText().toString(), User.currentUser().getNickName());

							return 0.0;
						}
					}).execute();	
					
					// The event is logged as soon as the task is started, before the post finishes
					// and whatever its outcome.
					LogManager.logEvent("FORUM_ADD_RESPONSE", "FORUM_QUESTION_ID", 
							String.valueOf(question.getId()));
				}

			}
		});
		
		
		EditText txtMsg = (EditText) findViewById(R.id.txtMsg);
		txtMsg.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the Send action posts, through performClick, so it shares the empty-text
				// check; returning true consumes every editor action, including those that are not
				// Send.
				if (actionId == EditorInfo.IME_ACTION_SEND)
				{
					Button btnAddResponse = (Button) findViewById(R.id.btnSend);
					btnAddResponse.performClick();
					
					EditText txtMsg = (EditText) findViewById(R.id.txtMsg);
					InputMethodManager imm = (InputMethodManager) getSystemService(QuestionPage.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(txtMsg.getWindowToken(),0);
				}
				
				return true;
			}
		});
	}
	
	/**
	 * Fetches the responses on a plain thread and rebuilds the adapter on the UI thread for each
	 * load. On an exception the error is logged and the progress bar dismissed, and the list and
	 * empty view keep their previous state.
	 */
	private void LoadList()
	{
		// Every path of the worker thread ends in DismissProgressBar, on success and on exception
		// alike.
		ShowProgressBar(true);
		Thread t = new Thread() {

			public void run() {
				try {
					// Assigned on the worker thread; the Runnable below reads the field after the
					// assignment has completed.
					response = question.GetResponse(User.currentUser().getConsumerID());
					
					runOnUiThread(new Runnable(){
						@Override
						public void run() {
							final ListView lstMessages = (ListView) findViewById(R.id.ResponseList);
							// A fresh adapter is built on each load instead of the old one being
							// updated.
							responseAdapter = new CommunityResponseItemsAdapter(QuestionPage.this.getBaseContext(),R.layout.community_long_feedback_item_layout, response); 
							lstMessages.setAdapter(responseAdapter);
							
							View noAnswers = findViewById(R.id.noAnswers);
							// An empty result hides the list and shows the noAnswers view; a
							// non-empty one does the reverse.
							if(response.isEmpty())
							{
								lstMessages.setVisibility(View.GONE);
								noAnswers.setVisibility(View.VISIBLE);
							}
							else
							{
								lstMessages.setVisibility(View.VISIBLE);
								noAnswers.setVisibility(View.GONE);
							}
							
							DismissProgressBar();
						}});
				} catch (Exception e) {
					LogManager.error("Error loading question response", e);
					runOnUiThread(new Runnable(){
						@Override
						public void run() {
							DismissProgressBar();
						}});
				}
			}
		};
		t.start();
	}
	
	private void SetupQuestion(CommunityQuestion question)
	{
		TextView lblTitle = (TextView) findViewById(R.id.lblTitle);
		if(lblTitle != null)
		{
			// The title is passed through TruncateString with 50 and the user name with 30; the
			// content is shown unshortened.
			lblTitle.setText(GeneralUtils.TruncateString(question.getTitle(), 50));
		}
		
		TextView lblName = (TextView) findViewById(R.id.lblUserName);
		if(lblName != null)
		{
			lblName.setText(GeneralUtils.TruncateString(question.getUsername(), 30));
		}
		
		TextView lblContent = (TextView) findViewById(R.id.lblContent);
		if(lblContent != null)
		{
			lblContent.setText(question.getContent());
		}
		
		TextView lblComments = (TextView) findViewById(R.id.lblComments);
		if(lblComments != null)
		{
			// commentCount is seeded only when the layout has lblComments; otherwise it stays 0.
			commentCount = question.getCommentCount();
			if(commentCount == 1)
			{
				lblComments.setText(String.format(getString(R.string.one_comment_count), commentCount));
			}
			else
			{
				lblComments.setText(String.format(getString(R.string.comment_count), commentCount));
			}
		}
		
		TextView lblLevel = (TextView) findViewById(R.id.txtLevel);
		if(lblLevel != null)
		{
			lblLevel.setText(getString(GeneralUtils.GetUserLevelStringIDByLevel(question.getLevel())));
		}
		
		ImageView userImage = (ImageView) findViewById(R.id.userImage);
		if(userImage != null)
		{
			userImage.setImageResource(GeneralUtils.GetUserImageIDByIndex(question.getImageID()));
		}
	}
	
	/**
	 * When the page was opened with a "FromPN" extra, back opens ForumPage with
	 * CLEAR_TOP and closes this page. Super still receives the key.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Bundle extras = getIntent().getExtras();
		if (keyCode == KeyEvent.KEYCODE_BACK && extras != null && extras.containsKey("FromPN")) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.putExtra("FromPN", true);

			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setClassName(this, ForumPage.class.getName());
			startActivity(intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Inflates response rows, tags each row with its response and opens a like dialog when a row
	 * is tapped.
	 */
	private class CommunityResponseItemsAdapter extends ArrayAdapter<CommunityQuestionResponse> {

		/**
		 * The same list handed to super; getView reads rows from it by position.
		 */
		private List<CommunityQuestionResponse> items;

		public CommunityResponseItemsAdapter(Context context, int textViewResourceId, List<CommunityQuestionResponse> items) {
			super(context, textViewResourceId, items);
			this.items = items;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.community_long_feedback_item_layout, null);
				// The listener is attached only when a row is first inflated; because the tag is
				// reset below for every position, a recycled row still reports the response it
				// currently shows.
				v.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						selectedResposne = (CommunityQuestionResponse)v.getTag();
						
						
						// Every entry in the ResponseLike array sends the same like, because which
						// is not read.
						AlertDialog dialog = new AlertDialog.Builder(QuestionPage.this)
						.setTitle(getString(R.string.like_response))
						.setItems(R.array.ResponseLike, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								(new AsyncTask<Void, Void, Double>() {
									
									protected void onPostExecute(Double result) {
										runOnUiThread(new Runnable() {

											@Override
											public void run() {
												if(responseAdapter != null)
												{
													// Rows are redrawn from the list already held,
													// without fetching it again.
													responseAdapter.notifyDataSetChanged();
												}
											}
										});
									}
									
									protected Double doInBackground(Void... params) {
										selectedResposne.AddResponseLike(User.currentUser().getConsumerID(), question.getId());
										
										return 0.0;
									}
								}).execute();
								
								// Logged when the like task starts, not after it completes.
								LogManager.logEvent("FORUM_LIKE_RESPONSE", "FORUM_QUESTION_ID", 
										String.valueOf(question.getId()));
							}
						}).create();
						
						dialog.show();
					}
				});
				
			}
			
			CommunityQuestionResponse line = items.get(position);
			v.setTag(line);
			
			// A null entry leaves a recycled row showing its previous contents, though its tag is
			// now null.
			if (line != null) {
				TextView lblTitle = (TextView) v.findViewById(R.id.lblTitle);
				if(lblTitle != null)
				{
					lblTitle.setVisibility(View.GONE);
				}
				
				TextView lblName = (TextView) v.findViewById(R.id.lblUserName);
				if(lblName != null)
				{
					lblName.setText(GeneralUtils.TruncateString(line.getUsername(), 30));
					lblName.requestLayout();
				}
				
				TextView lblContent = (TextView) v.findViewById(R.id.lblContent);
				if(lblContent != null)
				{
					lblContent.setText(line.getContent());
				}
				
				TextView lblComments = (TextView) v.findViewById(R.id.lblComments);
				if(lblComments != null)
				{					
					// In rows lblComments shows likes: a count of 1 uses one_like_count and any
					// other count, including 0, uses like_count.
					if(line.getLikeCount() == 1)
					{
						lblComments.setText(String.format(getString(R.string.one_like_count), line.getLikeCount()));
					}
					else
					{
						lblComments.setText(String.format(getString(R.string.like_count), line.getLikeCount()));
					}
					
					lblComments.requestLayout();
				}
				
				TextView lblLevel = (TextView) v.findViewById(R.id.txtLevel);
				if(lblLevel != null)
				{
					lblLevel.setText(getString(GeneralUtils.GetUserLevelStringIDByLevel(line.getLevel())));
				}
				
				ImageView userImage = (ImageView) v.findViewById(R.id.userImage);
				if(userImage != null)
				{
					userImage.setImageResource(GeneralUtils.GetUserImageIDByIndex(line.getImageID()));
				}
			}
			return v;
		}
	}
	
}
