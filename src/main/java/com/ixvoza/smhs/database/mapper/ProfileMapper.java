/*
 * Parses a profile response into ordered ModuleRecord entries, terms-and-conditions data and a
 * Pollux home URL, then stores them through the content provider. validate must succeed first: it
 * fills the shared fields, forwards selected entry values to the AppConfig listener when one is
 * given, and sets DATA_PROCESSING_COMPLETED. saveToDatabase, updateEntryBySequence and
 * updateEntryByName check that status by enum order before queueing operations on a BulkBatch and
 * executing it. parseExpiry turns each expiry text into an absolute time in milliseconds.
 */
package com.ixvoza.smhs.database.mapper;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteException;

import com.ixvoza.smhs.database.VariableStore;
import com.ixvoza.smhs.database.baseclasses.ProviderUris;
import com.ixvoza.smhs.database.bulk.BulkBatch;
import com.ixvoza.smhs.module.ModuleRecord;
import com.ixvoza.smhs.module.TermsAndConditions;
import com.ixvoza.smhs.net.AppConfig;
import com.ixvoza.smhs.net.HttpResponse;
import com.ixvoza.smhs.network.HttpDetailException;
import com.ixvoza.smhs.network.HttpStatusException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileMapper extends UpdateTask {

    /**
     * Null until validate succeeds and reset to null on failure; index i holds the entry with
     * sequence i + 1.
     */
    private ModuleRecord[] profileEntries = null;

    private TermsAndConditions termsAndConditions;

    private String polluxHomeUrl;

    /**
     * Optional receiver of configuration values; when null, entries are parsed but not forwarded.
     */
    AppConfig profileListener;


    public ProfileMapper(HttpResponse response, Context context,
                         AppConfig profileListener) {
        super(response, context);
        this.profileListener = profileListener;
    }


    /**
     * Precondition: validate has produced at least one entry, otherwise the array access throws.
     */
    private ModuleRecord getFirstEntry() {
        return profileEntries[0];
    }


    @Override
    public void validate() throws HttpStatusException {
        super.validate();

        try {
            // parse profile
            JSONObject json = new JSONObject(getConfig().getBodyAsString());

            // get TC
            try {
                // The terms object is optional; without it, a default TermsAndConditions is used.
                JSONObject tc = json.getJSONObject("termsandconditions");
                termsAndConditions = new TermsAndConditions(getContext(), tc);
            } catch (JSONException ex) {
                termsAndConditions = new TermsAndConditions();
            }

            // get Pollux url
            try {
                // A missing otherServices object, or a missing key inside it, gives a null URL,
                // and that null is still saved later.
                polluxHomeUrl = json.getJSONObject("otherServices").getString("http://a42.ixvoza.com/rels/sps");
            } catch (JSONException e) {
                polluxHomeUrl = null;
            }

            // get profile entries
            JSONArray array = json.getJSONArray("profile");

            // The profile array and each item's name, usage, value and expiry are required; any
            // missing one fails the whole parse.
            profileEntries = new ModuleRecord[array.length()];

            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);

                profileEntries[i] = new ModuleRecord();

                profileEntries[i].setKey(item.getString("name"));
                profileEntries[i].setLabel(item.getString("usage"));

                // Sequence numbers are 1-based and follow the array order.
                profileEntries[i].setCount(i + 1);

                String value = item.getString("value");
                profileEntries[i].setUrl(value);

                String expiry = item.getString("expiry");

                // The text is split into a keyword before a colon and a rest after it, e.g.
                // Expires: 3 hours goes to parseExpiry as 3 hours, giving now plus 10,800,000 ms.
                // The Expires and Sim forms need text after the colon, otherwise indexing throws
                // and the whole parse fails.
                String[] expiryParts = expiry.split(":");
                expiryParts[0] = expiryParts[0].trim();
                if (expiryParts.length > 1) {
                    expiryParts[1] = expiryParts[1].trim();
                }

                if (expiryParts[0].equalsIgnoreCase("Expires")) {
                    profileEntries[i].setTimestamp(parseExpiry(expiryParts[1]));
                } else if (expiryParts[0].equalsIgnoreCase("Dismissed")) {
                    // Dismissed entries are flagged enabled and keep their default timestamp.
                    profileEntries[i].setEnabled(true);
                } else if (expiryParts[0].equalsIgnoreCase("Sim")
                        && expiryParts[1].equalsIgnoreCase("change")) {
                    // Sim: change is given the largest possible time, the same value used for
                    // unparseable text below.
                    profileEntries[i].setTimestamp(Long.MAX_VALUE);
                } else {
                    // With no known keyword, the whole text is taken as an amount, e.g. 7 means
                    // seven days from now.
                    try {
                        profileEntries[i].setTimestamp(parseExpiry(expiryParts[0]));
                    } catch (Exception e) {
                        profileEntries[i].setTimestamp(Long.MAX_VALUE);
                    }
                }

                if (profileListener == null) {
                    continue;
                }

                // Names are matched case-sensitively, and the raw value is forwarded, not the
                // expiry.
                if ("OpCo".equals(profileEntries[i].getKey())) {
                    profileListener.setOpCo(value);
                } else if ("ProfileType".equals(profileEntries[i].getKey())) {
                    profileListener.setProfileType(value);
                } else if ("ServicePlanType".equals(profileEntries[i].getKey())) {
                    profileListener.setServicePlanType(value);
                } else if ("WebUrl".equals(profileEntries[i].getKey())) {
                    profileListener.setWebUrl(value);
                } else if ("apiUrlHttp".equals(profileEntries[i].getKey())) {
                    profileListener.setApiUrlHttp(value);
                } else if ("apiUrlHttps".equals(profileEntries[i].getKey())) {
                    profileListener.setApiUrlHttps(value);
                }

            }

            setStatus(UpdateStatus.DATA_PROCESSING_COMPLETED);

        } catch (Exception e) {
            // Clearing the entries keeps a failed parse from leaving a half-filled list behind.
            profileEntries = null;
            setStatus(UpdateStatus.ERROR);
            throw new HttpDetailException("Profile mapper failed");
        }
    }


    /**
     * Returns now plus the duration in ms. The first word is the amount, and an optional second
     * word gives the unit: sec, min or hours, with any other unit or none meaning days. For
     * example, 2 min gives now plus 120,000 ms. A non-numeric amount throws NumberFormatException.
     */
    private long parseExpiry(String expiry) {

        String[] parts = expiry.split(" ");
        parts[0] = parts[0].trim();

        // default units are days
        long time = Long.parseLong(parts[0]) * 86400000;

        if (parts.length > 1) {
            parts[1] = parts[1].trim();

            if (parts[1].equals("sec")) {
                time = Long.parseLong(parts[0]) * 1000;
            } else if (parts[1].equals("min")) {
                time = Long.parseLong(parts[0]) * 60000;
            } else if (parts[1].equals("hours")) {
                time = Long.parseLong(parts[0]) * 3600000;
            }
        }

        return time + System.currentTimeMillis();
    }


    private void saveProfileEtag(BulkBatch batch) {
        // These are the same keys that saveProfileToPrefs writes directly; here they are queued in
        // the batch instead.
        VariableStore.updateStringVariable(batch, getContext(),
                "profile_etag", getConfig().getEtag());

        VariableStore.updateLongVariable(batch, getContext(),
                "profile_expire_time", getConfig().getAge());
    }


    private void saveProfileEntries(BulkBatch batch) {
        // Every existing profile row is deleted before the inserts, so the table ends up holding
        // just the parsed list.
        batch.addDelete(ProviderUris.profileUri(getContext()), null, null);

        for (ModuleRecord entry : profileEntries) {
            ContentValues values = new ContentValues();

            values.put("usage", entry.getLabel());
            values.put("expiry", Long.valueOf(entry.getTimestamp()));
            values.put("value", entry.getUrl());
            values.put("name", entry.getKey());
            values.put("sequence", Integer.valueOf(entry.getCount()));

            batch.addInsert(ProviderUris.profileUri(getContext()), values);
        }
    }


    private void saveTermsAndConditions(BulkBatch batch) {
        VariableStore.updateStringVariable(batch, getContext(),
                "termsandconditionslabel", termsAndConditions.getLabel());

        VariableStore.updateStringVariable(batch, getContext(),
                "termsandconditionsurl", termsAndConditions.getUrl());

        VariableStore.updateBooleanVariable(batch, getContext(),
                "termsandconditionsmandatory", termsAndConditions.isMandatory());

        VariableStore.updateBooleanVariable(batch, getContext(),
                "termsandconditionsaccepted", termsAndConditions.isAccepted());
    }


    private void savePolluxUrl(BulkBatch batch) {
        VariableStore.updateStringVariable(batch, getContext(),
                "pollux_home_url", polluxHomeUrl);
    }


    /**
     * Writes the etag and age at once rather than through a batch, and marks the task
     * DATABASE_UPDATED without saving any entries.
     */
    public void saveProfileToPrefs(Context context) {
        VariableStore.setStringVariable(context, "profile_etag",
                getConfig().getEtag());
        VariableStore.setLongVariable(context, "profile_expire_time",
                getConfig().getAge());

        setStatus(UpdateStatus.DATABASE_UPDATED);
    }


    // Provider Operations

    public void saveToDatabase(Context context) {
        // Requires a status at or after DATA_PROCESSING_COMPLETED in enum order.
        if (getStatus().ordinal() < UpdateStatus.DATA_PROCESSING_COMPLETED
                .ordinal()) {
            throw new UnsupportedOperationException("Bad status: "
                    + getStatus().toString());
        }

        try {
            // All four groups of writes go into one batch and run together through a single
            // execute.
            BulkBatch batch = new BulkBatch(ProviderUris.globalDataUri(context));

            saveProfileEtag(batch);
            saveProfileEntries(batch);
            saveTermsAndConditions(batch);
            savePolluxUrl(batch);

            batch.execute(context.getContentResolver());

            setStatus(UpdateStatus.DATABASE_UPDATED);
        } catch (SQLiteException e) {
            // Only SQLiteException is caught; it marks the task ERROR and is rethrown to the
            // caller.
            setStatus(UpdateStatus.ERROR);
            throw e;
        }
    }


    /** insert the first entry with the given sequence number */
    public void updateEntryBySequence(ContentResolver resolver, int entry_sequence) {
        if (getStatus().ordinal() < UpdateStatus.DATA_PROCESSING_COMPLETED
                .ordinal()) {
            throw new UnsupportedOperationException("Bad status: "
                    + getStatus().toString());
        }

        try {
            BulkBatch batch = new BulkBatch(ProviderUris.globalDataUri(getContext()));

            ContentValues values = new ContentValues();

            values.put("usage", getFirstEntry().getLabel());
            values.put("expiry",
                    getFirstEntry().getTimestamp());
            values.put("value", getFirstEntry().getUrl());
            values.put("name", getFirstEntry().getKey());
            // The caller's sequence replaces the parsed one, and no rows are deleted first.
            values.put("sequence", entry_sequence);

            batch.addInsert(ProviderUris.profileUri(getContext()), values);

            batch.execute(resolver);

            setStatus(UpdateStatus.DATABASE_UPDATED);
        } catch (SQLiteException e) {
            setStatus(UpdateStatus.ERROR);
            throw e;
        }
    }


    /**
     * Updates usage, expiry and value in every stored row whose name equals the first parsed
     * entry's name. Name and sequence stay unchanged, and nothing is inserted if no row matches.
     */
    public void updateEntryByName(ContentResolver resolver) {
        if (getStatus().ordinal() < UpdateStatus.DATA_PROCESSING_COMPLETED
                .ordinal()) {
            throw new UnsupportedOperationException("Bad status: "
                    + getStatus().toString());
        }

        try {
            BulkBatch batch = new BulkBatch(ProviderUris.globalDataUri(getContext()));

            ContentValues values = new ContentValues();

            values.put("usage", getFirstEntry().getLabel());
            values.put("expiry",
                    getFirstEntry().getTimestamp());
            values.put("value", getFirstEntry().getUrl());

            batch.addUpdate(ProviderUris.profileUri(getContext()), values,
                    "name = ?",
                    new String[]{getFirstEntry().getKey()});

            batch.execute(resolver);

            setStatus(UpdateStatus.DATABASE_UPDATED);
        } catch (SQLiteException e) {
            setStatus(UpdateStatus.ERROR);
            throw e;
        }
    }


    public TermsAndConditions getTermsAndConditions() {
        return termsAndConditions;
    }

}
