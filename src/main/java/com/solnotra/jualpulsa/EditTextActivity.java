/*
 * Lets the user edit a text passed in by the caller, then returns the edited text as the activity
 * result when OK is pressed.
 */
package com.solnotra.jualpulsa;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

/**
 * Edits the "edit_text" extra in a multi-line field; OK returns it as "edit_text" with RESULT_OK.
 */
public class EditTextActivity extends AppCompatActivity {
	private EditText et;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_text_activity);
		et = (EditText) findViewById(R.id.editText);
		// A missing extra gives null, which setText shows as an empty field.
		et.setText(getIntent().getStringExtra(SolnotraConstants.EDIT_TEXT));
	}

	public void onOk(View v) {
		Intent result = new Intent();
		result.putExtra(SolnotraConstants.EDIT_TEXT, et.getText().toString());
		// The text is returned even if unchanged; leaving by Back instead of OK gives
		// RESULT_CANCELED with no data.
		setResult(RESULT_OK, result);
		finish();
	}
}
