/*
 * Edits the personal note for one product. The product id comes from the starting intent, the
 * stored note is loaded into the text box through NoteDataAdapter, and Save writes the text back,
 * logs it and finishes with RESULT_OK.
 */
package com.TalsaRa.Pages;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.TalsaRa.R;
import com.TalsaRa.bl.log.LogManager;
import com.TalsaRa.classes.NoteDataAdapter;
import com.TalsaRa.view.base.PRActivity;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class AddNote extends PRActivity
{
	Long ProductID;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_note_layout);
		Bundle extras = getIntent().getExtras();
		// getExtras() is null when the intent carries no extras, so the caller must always put
		// ProductID; a missing key yields 0.
		ProductID = extras.getLong("ProductID");
	
		EditText txtContent = (EditText) findViewById(R.id.txtContent);
		
		NoteDataAdapter noteAdapter = new NoteDataAdapter(new WeakReference<>(this));				
		String noteContent = noteAdapter.GetProductNote(ProductID);
		txtContent.setText(noteContent);
		
		Button btnSave = (Button) findViewById(R.id.btnSaveNote);
		btnSave.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				EditText txtContent = (EditText) findViewById(R.id.txtContent);
				// A fresh adapter is made on each click; it holds the activity only through a
				// WeakReference.
				NoteDataAdapter noteAdapter = new NoteDataAdapter(new WeakReference<>(AddNote.this));				
				noteAdapter.UpdateNote(ProductID, txtContent.getText().toString());
				LogNoteAdded(txtContent.getText().toString());
				// RESULT_OK tells the calling screen that the note was saved and it can refresh.
				AddNote.this.setResult(RESULT_OK);				
				AddNote.this.finish();			
			}
		});
	}

	/**
	 * The logged parameters include the full note text along with the product id.
	 */
	private void LogNoteAdded(String noteContent) 
	{
		Map<String, String> eventParams = new HashMap<String, String>();
		eventParams.put("ProductID", ProductID.toString());
		eventParams.put("Note", noteContent);
		LogManager.logEvent("PRODUCT_USER_PERSONAL_DETAILS_COMMENT_ADD", eventParams);
	}
}
