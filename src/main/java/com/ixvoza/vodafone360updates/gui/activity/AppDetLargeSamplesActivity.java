package com.ixvoza.vodafone360updates.gui.activity;

import android.database.Cursor;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.ixvoza.vodafone360updates.HugoApplication;
import com.ixvoza.vodafone360updates.R;
import com.ixvoza.vodafone360updates.controllers.data.AppDatabase;
import com.ixvoza.vodafone360updates.controllers.data.EntryDatabase;
import com.ixvoza.vodafone360updates.gui.adapter.SamplesAdapter;
import com.ixvoza.vodafone360updates.gui.fragment.AppDetLSampleFragment;
import com.ixvoza.vodafone360updates.utils.Logger;
import com.ixvoza.vodafone360updates.utils.NetworkUtils;

import java.io.File;
import java.util.List;
import java.util.Vector;

/**
 * Application details large samples activity.
 */
public class AppDetLargeSamplesActivity extends ActivityWrapper {

	/**
	 * The loader for this activity.
	 */
	private LargeSamplesLoader largeSamplesLoader;

	/**
	 * The entry database. Used to retrieve the sample image entries.
	 */
	private EntryDatabase entryDatabase;
	/**
	 * The app database.
	 */
	AppDatabase appDatabase;

	/**
	 * The id of the sample. Holds both the app id as well as the path of the sample sub-directory.
	 */
	private SampleEntry sampleEntry;
	/**
	 * The samples adapter. Provides the large samples fragments.
	 */
	private SamplesAdapter samplesAdapter;

	/**
	 * Reloads the entry and the samples when the activity restarts.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();

		// If cursor is null then finish this dialog
		Cursor cursor = largeSamplesLoader.loadCursor();
		// A null cursor means the sample row can no longer be loaded, so the screen closes instead
		// of showing stale data.
		if (cursor == null) {
			finish();
			return;
		}
		// The entry must be read before populating, because populateSamples takes the entry id and
		// image folder from sampleEntry.
		readEntry(cursor);
		populateSamples();
	}

	/**
	 * Reads an entry from a cursor.
	 * 
	 * @param cursor
	 *            the cursor
	 */
	private void readEntry(final Cursor cursor) {
		final SampleEntry id = new SampleEntry();
		// Only the first row is used; readEntry closes the cursor, so callers must not reuse it
		// afterwards.
		cursor.moveToFirst();
		id.id = cursor.getInt(cursor.getColumnIndex("_id"));
		id.entryId = cursor.getInt(cursor.getColumnIndex("entryId"));
		// The sub-directory is relative to the files dir, e.g. entry id 42 gives
		// "/apps_images/apps_42".
		id.path = "/apps_images/apps_" + id.entryId;
		cursor.close();

		sampleEntry = id;
	}

	/**
	 * Populates the samples.
	 */
	private void populateSamples() {
		final SampleEntry id = sampleEntry;
		final List<Fragment> fragments = new Vector<Fragment>();
		List<String> mPaths = new Vector<String>();

		// Part for loading pictures. **********
		ViewPager pager = (ViewPager) super.findViewById(R.id.large_samples);

		// Each row yields one fragment and one path at the same index, so the adapter can pair
		// them by position.
		Cursor cursor = entryDatabase.querySampleImages(String.valueOf(id.entryId));
		// Get the image ids from the database.
		String imageName;
		if (cursor.moveToFirst()) {
			int columnIndex = cursor.getColumnIndex("entry_id");
			do {
				final Fragment mFragment = new AppDetLSampleFragment();
				fragments.add(mFragment);

				imageName = cursor.getString(columnIndex);
				final String mPath;
				// Build the file path of the image.
				mPath = this.getApplication().getFilesDir() + id.path + File.separator + imageName + ".png";

				mPaths.add(mPath);
			} while (cursor.moveToNext());
		}
		cursor.close();

		samplesAdapter = new SamplesAdapter(getApplication(), mPaths, super.getSupportFragmentManager(), fragments, true);
		pager.setAdapter(samplesAdapter);

		// The position comes from the details screen; -1 (missing extra) leaves the pager on its
		// first page.
		int mPosition = getIntent().getIntExtra("com.ixvoza.vodafone360updates.extra.POSITION", -1);
		if (mPosition >= 0) {
			pager.setCurrentItem(mPosition, false);
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.log("AppDetLargeSamplesActivity: Starting.");
		// Initialise databases.
		appDatabase = ((HugoApplication) getApplication()).getAppDatabase();
		entryDatabase = ((HugoApplication) getApplication()).getEntryDatabase();
		largeSamplesLoader = new LargeSamplesLoader(this, getIntent());
		Cursor cursor = largeSamplesLoader.loadCursor();

		// A layout is set only on this path; when the loader is invalid or has no cursor the
		// activity finishes with no content view.
		if (largeSamplesLoader.isValid() && cursor != null) {
			getWindow().setFormat(PixelFormat.RGBA_8888);
			setContentView(R.layout.app_det_large_samples_screen);
			readEntry(cursor);

			populateSamples();

			// show mobile data disabled dialog when started through an alias and no data is available
			if (!this.getComponentName().getClassName().equals(this.getClass().getName()) && !NetworkUtils.isMobileDataEnabled(this)
					&& !NetworkUtils.isWifiConnected(this)) {
				Logger.log("ApplicationDetails: mobile data disabled, showing mobile data disabled dialog");
				// showDialog must not be called on an activity that is already finishing.
				if (!this.isFinishing()) {
					this.showDialog(-1);
				}
			}

		} else {
			finish();
		}
	}
}
