/*
 * Checks the two typed fields on submit. When both hold non-blank text, it posts the question off
 * the main thread through CommunityQuestion.AddQuestion under the current user's nickname. When
 * that call returns, it shows a confirmation, hands RESULT_OK back to the calling screen and
 * closes. Blank input only shows a warning and keeps the screen open for editing.
 */
package com.TalsaRa.Pages;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.TalsaRa.R;
import com.TalsaRa.classes.CommunityQuestion;
import com.TalsaRa.model.user.User;
import com.TalsaRa.view.base.PRActivity;

/**
 * Collects a title and a question for the community forum, which starts it for a result.
 */
public class AskQuestion extends PRActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ask_question_layout);

		Button btnSubmit = (Button) findViewById(R.id.btnSubmitQuestion);
		btnSubmit.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				final String title = ((EditText) findViewById(R.id.txtTitle)).getText().toString();
				final String question = ((EditText) findViewById(R.id.txtContent)).getText().toString();

				// Trimming makes a field of only spaces count as empty; for example "   " gives
				// length 0 and the warning toast.
				if(title.trim().length() == 0 || question.trim().length() == 0)
				{
					Toast.makeText(getApplicationContext(), R.string.question_empty, Toast.LENGTH_LONG).show();
				}
				else
				{
					(new AsyncTask<Void, Void, Void>() {
						// Runs off the UI thread and uses the title and question captured as final
						// locals at click time.
						protected Void doInBackground(Void... params) {
							CommunityQuestion.AddQuestion(0L, title, question, User.currentUser().getNickName(), 0);
							return null;
						}

						protected void onPostExecute(Void result) {
							Toast.makeText(getApplicationContext(), R.string.question_posted, Toast.LENGTH_LONG).show();
							// The result is set before finish so the starting screen receives
							// RESULT_OK in its onActivityResult.
							AskQuestion.this.setResult(RESULT_OK);
							AskQuestion.this.finish();
						}
					}).execute();
				}
			}
		});
	}
}
