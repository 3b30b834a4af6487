/*
 * Shows a help screen: the intent's title extra becomes the screen title, and its text extra is a
 * key that StringProvider resolves into the body text.
 */
package com.ixvoza.vodafone360updates.gui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.ixvoza.vodafone360updates.HugoApplication;
import com.ixvoza.vodafone360updates.R;
import com.ixvoza.vodafone360updates.controllers.data.StringProvider;

public class HelpActivity extends ActivityWrapper {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();

		String title = intent.getStringExtra("title");
		String text = intent.getStringExtra("text");
		// finish() only schedules closing, so the setup below still runs with the null value.
		if (text == null || title == null) {
			finish();
		}

		this.setContentView(R.layout.help_screen);

		setScreenTitle(title);

		StringProvider stringProvider = ((HugoApplication) getApplication())
				.getStringProvider();
		((TextView) findViewById(R.id.description))
				.setText(stringProvider.getString(text));
		findViewById(R.id.scroll).requestFocus();
	}

}
