package com.ixvoza.vodafone360updates.sew.data.api.response.setup;

import android.app.Application;
import android.content.ContentValues;

import com.ixvoza.vodafone360updates.HugoApplication;
import com.ixvoza.vodafone360updates.utils.logging.Logger;

import java.util.Map;

/**
 * All texts are expected in row 0; with no row, storing and toString throw
 * IndexOutOfBoundsException.
 */
public class CopyTextsResponse extends SetupResponse {
	/**
	 * Stores the key-value pairs held in this response into the database.
	 * @return always true
	 */
	public boolean storeCopyTexts(Application application) {
		Logger.log("SetupWizardCopyTextsResponse: Storing Copy Texts in the Database");
		// we first store the format value as the version in the database
		ContentValues cv = new ContentValues();
		// The format field, which defaults to "1", is saved as the text version before the texts
		// themselves.
		cv.put("version", format);
		((HugoApplication) application).getSetupWizardController().getDatabaseController().getWelcomeImagesTable().upsert(cv);
		// then each element of the values is inserted in the table, or updated where it is there
		for (Map.Entry<String, Object> entry : rows.get(0).valueSet()) {
			cv = new ContentValues();
			cv.put("copyTextID",
				entry.getKey());
			// Each value must be a String or the cast throws ClassCastException partway through,
			// leaving earlier texts already saved.
			cv.put("value", (String) entry.getValue());
			((HugoApplication) application).getSetupWizardController().getDatabaseController().getAccessPointTable()
				.saveCopyText(entry.getKey(), cv);
		}

		return true;
	}

	/** {@inheritDoc} */
	@Override
	public String toString() {
		StringBuilder result = new StringBuilder();
		result.append(rows.get(0).valueSet().size()).append(" texts.");
		return result.toString();
	}
}
