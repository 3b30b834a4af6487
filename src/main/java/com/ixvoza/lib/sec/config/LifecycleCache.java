/*
 * Persists the library's runtime state in a private SharedPreferences file: sleep windows, the
 * OAuth token, rate-limit counters, the home-document submit URLs and the server-supplied client
 * settings. The three counters share a seven-day window kept under failure_timer, and going over a
 * limit throws SecProtocolException with Action.SLEEP so callers back off. setRemoteConfig stores
 * the submit URLs and an expiry that needsNewConfig checks. setClientSettings clamps each setting,
 * stores it and caches it in a field, which the getters otherwise load lazily with a default. Most
 * writes go through EditorCompat.applyOrCommit, each as its own edit.
 */
package com.ixvoza.lib.sec.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixvoza.lib.sec.Event;
import com.ixvoza.lib.sec.SecConfig;
import com.ixvoza.lib.sec.blacklist.BlacklistFilter;
import com.ixvoza.lib.sec.connectivity.Clock;
import com.ixvoza.lib.sec.connectivity.HttpResult;
import com.ixvoza.lib.sec.exception.Action;
import com.ixvoza.lib.sec.exception.SecProtocolException;
import com.ixvoza.lib.sec.util.EditorCompat;
import com.ixvoza.lib.sec.util.JsonUtils;
import com.ixvoza.lib.sec.util.ParamUtils;
import com.ixvoza.lib.sec.util.SecLog;

import java.security.InvalidParameterException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class LifecycleCache {
    /**
     * Millisecond units used to turn the server's minute and day settings into stored durations
     * and to size the seven-day counter window.
     */
    public static final Long      MINUTE_MS                        = 60000L;
    public static final Long      DAY_MS                           = 86400000L;

    /**
     * Backing store for every persisted value. The nullable fields below are in-memory copies of
     * client settings, where null means the getter must reload from here or fall back to its
     * default.
     */
    private final SharedPreferences prefs;

    private Long                  maxEvents;
    private Long                  maxExceptions;
    private Long                  maxResets;
    private Long                  serviceStartDelay;
    private Long                  errorRepeatPeriod;
    private Integer               maxEventsInDb;
    private Long                  maxEventAge;
    private Long                  noUserIdEventAge;
    private BlacklistFilter       blackList;
    private Boolean               disableImei;
    private Boolean               disableImsi;
    private Boolean               disableTac;
    private Boolean               disableAndroidId;

    /**
     * A null context is rejected up front because the preferences file is opened from it once and
     * reused for the object's lifetime.
     */
    public LifecycleCache(final Context ctx) {
        super();
        if (ctx == null) {
            throw new InvalidParameterException("context must not be NULL");
        }
        this.prefs = ctx.getSharedPreferences("seclib_lifecycle", Context.MODE_PRIVATE);
    }

    /**
     * Stores an absolute wake time, not a duration: at now 1,000 a sleep of 60,000 ms stores
     * 61,000. A null duration stores -1, which isSleeping treats as awake.
     */
    public void setSleep(final Long milliseconds, final String reason) {
        SharedPreferences.Editor edit = this.prefs.edit();
        if (milliseconds == null) {
            edit.putLong("time", -1L);
        } else {
            edit.putLong("time", (milliseconds + Clock.now()));
        }
        edit.putString("reason", reason);
        EditorCompat.applyOrCommit(edit);
    }

    public String getSleepReason() {
        return this.prefs.getString("reason", "Reason not given");
    }

    /**
     * Reports true only while the stored wake time is still ahead. Once it has passed, the entry
     * is reset to -1 and the reason is overwritten, so getSleepReason no longer returns the
     * original cause.
     */
    public boolean isSleeping() {
        boolean sleeping = false;
        long time = this.prefs.getLong("time", -1L);
        if (time != -1L) {
            if (time < Clock.now()) {
                setSleep(null, "Sleep time over");
            } else {
                SecLog.logWarning("LifecycleCache.isSleeping() Wake at [" + time + "] or in [" + (time - Clock.now()) + "ms]");
                sleeping = true;
            }
        }
        return sleeping;
    }

    /**
     * With nothing stored, roaming reads as true and the region below reads as "XX".
     */
    public boolean isRoaming() {
        return this.prefs.getBoolean("roaming", true);
    }

    public void setRegion(final String regionResponse) {
        EditorCompat.applyOrCommit(this.prefs.edit().putString("region", regionResponse));
    }

    public String getRegion() {
        return this.prefs.getString("region", "XX");
    }

    public String getComponent() {
        return this.prefs.getString("component", null);
    }

    /**
     * Holds the token's expiry time as computed in setAuthToken, not the time it was issued; it is
     * 0 before any token is set and after clearClientCredentials.
     */
    public long getClientCredentialsTimestamp() {
        return this.prefs.getLong("client_credentials_timestamp", 0L);
    }

    public String getClientCredentialsToken() {
        return this.prefs.getString("client_credentials_token", null);
    }

    /**
     * Writing a null string removes the token key, so getClientCredentialsToken returns null
     * again.
     */
    public void clearClientCredentials() {
        EditorCompat.applyOrCommit(this.prefs.edit().putString("client_credentials_token", null));
        EditorCompat.applyOrCommit(this.prefs.edit().putLong("client_credentials_timestamp", 0L));
    }

    /**
     * Parses the OAuth response body and stores the token with an expiry moved 15 minutes early:
     * expires_in 3600 gives now + 3,600,000 - 900,000, which is 45 minutes ahead. When token_type
     * is present the token is prefixed with it and a space, for example "Bearer abc".
     */
    public void setAuthToken(final HttpResult httpResult) {
        if ((httpResult != null) && (httpResult.getBody() != null)) {
            try {
                JSONObject object = new JSONObject(httpResult.getBody());

                long authExpire = System.currentTimeMillis() + (object.getLong("expires_in") * 1000L) - 15L * MINUTE_MS;
                SecLog.logWarning("Current TS: " + (System.currentTimeMillis()) + "; auth token expires at " + authExpire + " (" + new Date(authExpire) + ")");
                String tokeType = null;
                // token_type is optional: getString throws when it is absent, the exception is
                // swallowed, and the bare access token is stored.
                try {
                    tokeType = object.getString("token_type");
                    if (tokeType == null) {
                        return;
                    }
                } catch (JSONException e) {
                }
                String authToken = object.getString("access_token");
                if (authToken != null) {
                    if (tokeType != null) {
                        authToken = tokeType + " " + authToken;
                    }
                    EditorCompat.applyOrCommit(this.prefs.edit().putString("client_credentials_token", authToken));
                    EditorCompat.applyOrCommit(this.prefs.edit().putLong("client_credentials_timestamp", authExpire));
                }
            } catch (JSONException e) {
                SecLog.logError("JSONException while setting OAuth-token", e);
            }
        }
    }

    public boolean isStateUser() {
        return this.prefs.getBoolean("state_user", true);
    }

    /**
     * Resets the counters first if the seven-day window has lapsed, then adds the batch size.
     * Going over the limit throws without storing, so the counter keeps its old value: with max
     * 3000 and 2990 stored, adding 20 gives 3010, throws, and 2990 remains. The sleep length is
     * whatever is left of the current window.
     */
    public void incrementEventCounter(long pNumberEvents) throws SecProtocolException {
        resetExpiredCounters();
        long numberOfEvents = this.prefs.getLong("event_counter", 0) + pNumberEvents;
        if (numberOfEvents > getMaxEvents()) {
            throw new SecProtocolException(Action.SLEEP, getFailureTimeLeft(), "Exceeded the maximum number of events permitted");
        }
        EditorCompat.applyOrCommit(this.prefs.edit().putLong("event_counter", numberOfEvents));
    }

    /**
     * Counts one exception per call within the seven-day window. Crossing getMaxExceptions both
     * records a sleep until the window ends and throws; unlike the event counter, the sleep is
     * stored here, so isSleeping stays true afterwards.
     */
    public void incrementExceptionCounter() throws SecProtocolException {
        resetExpiredCounters();
        long exceptionEventCounter = this.prefs.getLong("exception_event_counter", 0) + 1;
        SecLog.trace("Incrementing exceptions: " + exceptionEventCounter + " out of " + getMaxExceptions() + " remaining.");
        if (exceptionEventCounter > getMaxExceptions()) {
            setSleep(getFailureTimeLeft(), "Exceeded maximum number of exceptions");
            throw new SecProtocolException(Action.SLEEP, getFailureTimeLeft(), "Exceeded the maximum number of exceptions permitted");
        } else {
            EditorCompat.applyOrCommit(this.prefs.edit().putLong("exception_event_counter", exceptionEventCounter));
        }
    }

    /**
     * Counts configuration fetches, because setRemoteConfig calls this first. Exceeding
     * getMaxResets throws a SLEEP action but, unlike incrementExceptionCounter, stores no sleep
     * time itself.
     */
    public void incrementExceptionResetCounter() throws SecProtocolException {
        resetExpiredCounters();
        long numResets = this.prefs.getLong("exception_reset_counter", 0) + 1;
        if (numResets > getMaxResets()) {
            throw new SecProtocolException(Action.SLEEP, getFailureTimeLeft(), "Exceeded the maximum number of resets permitted");
        }
        EditorCompat.applyOrCommit(this.prefs.edit().putLong("exception_reset_counter", numResets));
    }

    /**
     * Exponential backoff: returns the stored delay and stores twice that value for next time,
     * starting at one hour. Successive calls give 1 h, 2 h, 4 h, until clearRetryDelay removes the
     * key and the next call starts again at one hour.
     */
    public long nextRetryDelay() {
        long nextDuration = this.prefs.getLong("retry_delay", 1L * 60L * MINUTE_MS);
        EditorCompat.applyOrCommit(this.prefs.edit().putLong("retry_delay", (nextDuration * 2)));
        return nextDuration;
    }

    public void clearRetryDelay() {
        EditorCompat.applyOrCommit(this.prefs.edit().remove("retry_delay"));
    }

    /**
     * Throttles per event detail. The first call at or after the stored time records now plus the
     * event's duration and lets the event through, while calls before that time are throttled.
     * With duration 5,000 at now 10,000 the next allowed time is 15,000, so a call at 12,000
     * returns true. Events without a detail are never throttled.
     */
    public boolean isThrottled(final Event pEvent) {
        String detail = pEvent.getDetail();
        if (detail == null) {
            return false;
        } else {
            long nextTime = this.prefs.getLong("event_throttle_" + detail, 0);
            if (Clock.now() >= nextTime) {
                EditorCompat.applyOrCommit(this.prefs.edit().putLong("event_throttle_" + detail, (Clock.now() + pEvent.getDuration())));
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * Maps a use-case number to a sticky name. A submit request always stores and returns the
     * trace id. Any other request returns the name already stored for that number, or stores the
     * given trace id on first use. A null number returns null and writes nothing, but a null trace
     * id is rejected even then.
     */
    public String getUseCaseName(final String pUseCaseNumber, final boolean pSubmitRequest, final String pTraceTransactionId) {
        if (pTraceTransactionId == null) {
            throw new InvalidParameterException("traceTransactionId must not be NULL");
        }
        String useCaseName;
        if (pUseCaseNumber == null) {
            useCaseName = null;
        } else {
            if (pSubmitRequest) {
                useCaseName = pTraceTransactionId;
            } else {
                useCaseName = this.prefs.getString("use_case_name_" + pUseCaseNumber, pTraceTransactionId);
            }
            EditorCompat.applyOrCommit(this.prefs.edit().putString("use_case_name_" + pUseCaseNumber, useCaseName));
        }
        return useCaseName;
    }

    /**
     * Tracks user-to-tenant pairs in one string of the form user:tenant,user:tenant, which is why
     * colons and commas are stripped from both inputs. Returns true only when a known user appears
     * with a different tenant, and then the whole list is replaced by the single new pair.
     * Otherwise the pair is added or rewritten and false is returned. Blank inputs return false
     * and change nothing.
     */
    public boolean updateUser(final String pUserId, final String pTenant) {
        if ((pUserId == null) || (pUserId.trim().equals(""))) {
            return false;
        }
        if ((pTenant == null) || (pTenant.trim().equals(""))) {
            return false;
        }
        String userId = pUserId.replace(":", "").replace(",", "");
        String tenantId = pTenant.replace(":", "").replace(",", "");
        String user = this.prefs.getString("user", null);
        if (user == null) {
            EditorCompat.applyOrCommit(this.prefs.edit().putString("user", userId + ":" + tenantId));
            return false;
        } else {
            Map<String, String> map = new HashMap<String, String>();
            String[] users = user.split(",");
            for (String u : users) {
                String[] parts = u.split(":");
                map.put(parts[0], parts[1]);
            }
            // Example: with a:t1 stored, (b, t2) keeps both pairs and returns false, while (a, t3)
            // replaces everything with a:t3 and returns true.
            if (!map.containsKey(userId) || map.get(userId).equals(tenantId)) {
                map.put(userId, tenantId);
                StringBuilder sb = new StringBuilder();
                // The list is rebuilt from a HashMap, so the order of pairs in the stored string
                // is not preserved.
                for (String key : map.keySet()) {
                    if (sb.length() != 0) {
                        sb.append(",");
                    }
                    sb.append(key);
                    sb.append(":");
                    sb.append(map.get(key));
                }
                EditorCompat.applyOrCommit(this.prefs.edit().putString("user", sb.toString()));
                return false;
            } else {
                EditorCompat.applyOrCommit(this.prefs.edit().putString("user", userId + ":" + tenantId));
                return true;
            }
        }
    }

    public String getUser() {
        return this.prefs.getString("user", null);
    }

    /**
     * Opens a new seven-day window when the current one has ended; the -1 default makes the very
     * first call reset and start the timer. The three counters are cleared together so their
     * limits always apply to the same window.
     */
    private void resetExpiredCounters() {
        if ((this.prefs.getLong("failure_timer", -1) + 7L * DAY_MS) < Clock.now()) {
            SharedPreferences.Editor edit = this.prefs.edit();
            edit.remove("event_counter");
            edit.remove("exception_reset_counter");
            edit.remove("exception_event_counter");
            edit.putLong("failure_timer", Clock.now());
            EditorCompat.applyOrCommit(edit);
        }
    }

    /**
     * Milliseconds until the current window closes, never negative: with the timer set two days
     * ago this is five days. It is used as the sleep length whenever a counter limit is hit.
     */
    private long getFailureTimeLeft() {
        return Math.max(0, (this.prefs.getLong("failure_timer", 0) + 7L * DAY_MS) - Clock.now());
    }

    /**
     * Generates a random id once and persists it, so later calls return the same value until the
     * preferences are cleared.
     */
    public String getInstallId() {
        String installId = this.prefs.getString("install", null);
        if (installId == null) {
            installId = ParamUtils.randomId();
            EditorCompat.applyOrCommit(this.prefs.edit().putString("install", installId));
        }
        return installId;
    }


    /**
     * Returns true when a stored expiry has passed or when no submit URL is cached.
     * clearCacheExpiry writes 0 rather than removing the key, so the key stays present and the
     * expired branch forces a refetch.
     */
    public boolean needsNewConfig() {
        boolean needsNewConfiguration = true;
		// A stored expiry decides first. Once past, a new home document is needed even if submit
		// URLs are cached. Without an expiry key, only the presence of a submit URL matters.
		if (this.prefs.contains("cache_expiry_ts")) {
			long expiryTimestamp = this.prefs.getLong("cache_expiry_ts", 0);
			if (isCacheExpired()) {
				SecLog.logDebug("Maximum caching time of homedoc expired. Need new homedoc.");
				return needsNewConfiguration;
			} else {
				SecLog.logDebug("Cache for homedoc still good. Expiry at "
						+ expiryTimestamp);
			}
		}

        if (this.prefs.contains("submit_url") || this.prefs.contains("submit_anonymous_url")) {
            needsNewConfiguration = false;
        }
        return needsNewConfiguration;
    }
	
	/**
	 * Compares against System.currentTimeMillis, the same clock setRemoteConfig uses when it
	 * computes the stored timestamp.
	 */
	private boolean isCacheExpired(){
		long expiryTimestamp = this.prefs.getLong("cache_expiry_ts", 0);
		return  expiryTimestamp <= System.currentTimeMillis();
	}
	
	/**
	 * Writes 0 and commits synchronously; 0 is always in the past, so needsNewConfig then reports
	 * that a new home document is needed.
	 */
	private void clearCacheExpiry(){
		this.prefs.edit().putLong("cache_expiry_ts", 0).commit();
	}

    /**
     * Reads the home document. The reset counter is incremented first, so too many fetches throw
     * before the response is examined. A missing body or headers, a body without links, or neither
     * submit URL present throws SLEEP with the six-hour default of 21,600,000 ms. On success both
     * submit URLs, the optional settings URL and the cache expiry are written in one edit.
     */
    public void setRemoteConfig(final HttpResult httpResult) throws SecProtocolException {
        incrementExceptionResetCounter();
        final long DEFAULT_EXPIRY = 21600000L;// In case no expiry data is found
        if (httpResult == null || httpResult.getBody() == null) {
            throw new SecProtocolException(Action.SLEEP, DEFAULT_EXPIRY, "Expected configuration content at [" + Clock.now() + "]");
        }
        if (httpResult.getHeaders() == null) {
            throw new SecProtocolException(Action.SLEEP, DEFAULT_EXPIRY, "Expected configuration headers at [" + Clock.now() + "]");
        }
        Map<String, List<String>> headers = httpResult.getHeaders();
        long expiry = DEFAULT_EXPIRY;
        // Only a Cache-Control list of exactly two values is used, and its second value is read as
        // seconds, so "3600" gives 3,600,000 ms. Any other shape or a non-numeric value keeps the
        // six-hour default.
        if (headers != null && headers.containsKey("Cache-Control")) {
            List<String> cacheControl = headers.get("Cache-Control");
            if (cacheControl != null && cacheControl.size() == 2) {
                String maxage = cacheControl.get(1);
                try {
                    expiry = Long.parseLong(maxage) * 1000;// server side returns the expiry in seconds (not in milliseconds)
                } catch (NumberFormatException e) {
                    SecLog.logVerbose("Invalid max-age [" + maxage + "]");
                }
            }
        }


        try {
            JSONObject json = new JSONObject(httpResult.getBody());
            JSONObject submitEvents = json.getJSONObject("links");
            String submitEventsUrl = JsonUtils.getHref(submitEvents, "http://a42.ixvoza.com/rels/sec/submit-events");
            String submitEventsAnonymouslyUrl = JsonUtils.getHref(submitEvents, "http://a42.ixvoza.com/rels/sec/submit-events-anonymously");
            String clientSettingsUrl = JsonUtils.getHref(submitEvents, "http://a42.ixvoza.com/rels/sec/settings");

            // One of the two URLs may be null. putString with null removes that key, and
            // needsNewConfig accepts either key being present.
            if (submitEventsUrl == null && submitEventsAnonymouslyUrl == null) {
                throw new SecProtocolException(Action.SLEEP, DEFAULT_EXPIRY, "No remote configuraiton URLs provided at [" + Clock.now() + "]");
            } else {
                SharedPreferences.Editor edit = this.prefs.edit();

                edit.putString("submit_url", submitEventsUrl);
                edit.putString("submit_anonymous_url", submitEventsAnonymouslyUrl);
                // The settings URL is stored with its relation URI as the key, which
                // getSettingsUrl reads back. When it is absent, any previously stored settings URL
                // is kept.
                if (clientSettingsUrl != null) {
                    edit.putString("http://a42.ixvoza.com/rels/sec/settings", clientSettingsUrl);
                }

                // Add the expiry timestamp
                long expiryTimestamp = (expiry + System.currentTimeMillis());
                edit.putLong("cache_expiry_ts", expiryTimestamp);

                EditorCompat.applyOrCommit(edit);
                SecLog.logWarning("New configuration URLs set as submitEvents[" + submitEventsUrl + "] and submitEventsAnonymously[" + submitEventsAnonymouslyUrl + "]");
            }
        } catch (JSONException e) {
            SecLog.logError("JSONException while setting remote configuration", e);
            throw new SecProtocolException(Action.SLEEP, DEFAULT_EXPIRY, "JSONException while setting remote configuraiton at [" + Clock.now() + "]");
        }
    }

    /**
     * Applies server client settings one key at a time. A key that is missing or of the wrong type
     * passes null to its setter, which removes the stored value and clears the cached field so the
     * getter falls back to its default. Each value that is present is clamped by its setter. A
     * body that is not JSON, or any other exception, becomes a six-hour SLEEP. A null result
     * changes nothing.
     */
    public void setClientSettings(final HttpResult httpResult, final SecConfig pConfig) throws SecProtocolException {
        if (httpResult != null) {
            try {
                JSONObject json = new JSONObject(httpResult.getBody());
                try {
                    setMaxEvents(json.getLong("max_number_of_events"));
                } catch (JSONException e) {
                    setMaxEvents(null);
                }
                try {
                    setMaxExceptions(json.getLong("max_number_of_exceptions"));
                } catch (JSONException e) {
                    setMaxExceptions(null);
                }
                try {
                    setMaxResets(json.getLong("max_number_of_resets"));
                } catch (JSONException e) {
                    setMaxResets(null);
                }
                try {
                    setServiceStartDelay(json.getLong("service_start_delay"));
                } catch (JSONException e) {
                    setServiceStartDelay(null);
                }
                try {
                    setErrorRepeatPeriod(json.getLong("error_repeat_period"));
                } catch (JSONException e) {
                    setErrorRepeatPeriod(null);
                }
                try {
                    // The server key here differs from the preference key max_events_in_db that
                    // the setter and getter use.
                    setMaxEventsInDb(json.getInt("max_events_in_database"));
                } catch (JSONException e) {
                    setMaxEventsInDb(null);
                }
                try {
                    setMaxEventAge(json.getLong("max_event_age"));
                } catch (JSONException e) {
                    setMaxEventAge(null);
                }
                try {
                    setNoUserIdEventAge(json.getLong("no_user_id_event_age"));
                } catch (JSONException e) {
                    setNoUserIdEventAge(null);
                }
                try {
                    setOverrideApixToSec(json.getBoolean("direct_sec_integration"), pConfig);
                } catch (JSONException e) {
                    setOverrideApixToSec(null, pConfig);
                }
                try {
                    setBlackList(json.getJSONArray("blacklist"));
                } catch (JSONException e) {
                    setBlackList(null);
                }
            } catch (JSONException e) {
                SecLog.logError("JSONException while setting remote configuration", e);
                throw new SecProtocolException(Action.SLEEP, 21600000L, "JSONException while setting client settings at [" + Clock.now() + "]");
            } catch (Exception e) {
                SecLog.logError("Exception while setting remote configuration", e);
                throw new SecProtocolException(Action.SLEEP, 21600000L, "Exception while setting client settings at [" + Clock.now() + "]");
            }
        }
    }

    public void clearSubmitUrls() {
        EditorCompat.applyOrCommit(this.prefs.edit().remove("submit_anonymous_url").remove("submit_url"));
    }

    /**
     * Clears the home-document expiry when the environment switches, so needsNewConfig then
     * fetches a new one. Both checks read the stored override through isUsingApix, so they must
     * run before the new value is written below. A null setting counts as false.
     */
    public void setOverrideApixToSec(final Boolean overrideSetting, final SecConfig pConfig) {
        boolean overrideValue = false;
        if (overrideSetting != null) {
            overrideValue = overrideSetting;
        }
        // Switching away: the override is now true while credentials exist and the stored override
        // was false. Switching back: the override is now false while credentials exist and the
        // stored override was true.
        if (overrideValue && isUsingApix(pConfig)) {
            //We are suddenly forced to leave the APIX environment, which means we need to set a new home doc
			clearCacheExpiry();
        } else if (!overrideValue && (!isUsingApix(pConfig) && pConfig.hasCredentials())) {
            //We are returning to the APIX environment, which means we need to set a new home doc
			clearCacheExpiry();
        }
        EditorCompat.applyOrCommit(this.prefs.edit().putBoolean("override_apix_to_sec", overrideValue));

        SecLog.logWarning("[Overriding Environment to SEC: " + overrideValue + "]");
    }

    public boolean isOverrideApixToSec() {
        return this.prefs.getBoolean("override_apix_to_sec", false);
    }

    /**
     * APIX is used only when credentials are configured and the server has not set the override.
     */
    public boolean isUsingApix(final SecConfig pConfig) {
        boolean isAPIX = (pConfig.hasCredentials() && (!isOverrideApixToSec()));
        SecLog.logDebug("Using APIX: " + isAPIX);
        return isAPIX;
    }

    /**
     * With a non-null argument the submit URL is preferred and the anonymous URL is the fallback.
     * With null only the anonymous URL is allowed, and if it is missing this throws WAIT with -1
     * instead of sleeping. When neither URL is stored it throws a six-hour SLEEP.
     */
    public String getSubmitUrl(final String pUserOrAnonymous) throws SecProtocolException {
        String submitEvents = this.prefs.getString("submit_url", null);
        String submitEventsUser = this.prefs.getString("submit_anonymous_url", null);

        if ((submitEvents == null) && (submitEventsUser == null)) {
            throw new SecProtocolException(Action.SLEEP, 21600000L, "Sleeping due to missing configuration at [" + Clock.now() + "]");
        } else if (pUserOrAnonymous != null) {
            return (submitEvents != null) ? submitEvents : submitEventsUser;
        } else {
            if (submitEventsUser != null) {
                return submitEventsUser;
            } else {
                throw new SecProtocolException(Action.WAIT, -1L, "Annonymous upload disabled at [" + Clock.now() + "]");
            }
        }
    }

    public String getSettingsUrl() {
        return this.prefs.getString("http://a42.ixvoza.com/rels/sec/settings", null);
    }

    /**
     * True when no detail is given or the submit URL key is missing or blank; the anonymous URL is
     * not considered.
     */
    public boolean isSubmitUrlMissing(final String pDetail) {
        return ((pDetail == null) || (!this.prefs.contains("submit_url")) || (this.prefs.getString("submit_url", "").trim().equals("")));
    }

    /**
     * Clamps to 500..4000 before storing, so 10,000 becomes 4,000 and 100 becomes 500. Null
     * removes both the key and the field, so getMaxEvents returns its default of 3,000.
     */
    public void setMaxEvents(final Long value) {
        SecLog.logWarning("[Client Setting] Maximum number of events: " + value);
        if (value == null) {
            EditorCompat.applyOrCommit(this.prefs.edit().remove("max_number_of_events"));
            this.maxEvents = null;
        } else {
            this.maxEvents = Math.min(4000L, value);
            this.maxEvents = Math.max(500L, this.maxEvents);
            EditorCompat.applyOrCommit(this.prefs.edit().putLong("max_number_of_events", this.maxEvents));
        }
    }

    public long getMaxEvents() {
        if (this.maxEvents == null) {
            this.maxEvents = this.prefs.getLong("max_number_of_events", 3000L);
        }
        return this.maxEvents;
    }

    /**
     * Clamped to 1..1000, with a default of 500 when unset. nonNullValue only keeps the log line
     * from printing null; in the storing branch it equals value.
     */
    public void setMaxExceptions(final Long value) {
        long nonNullValue = 0;
        if (value != null) {
            nonNullValue = value;
        }
        SecLog.logWarning("[Client Setting] Maximum number of exceptions in error repeat period: " + nonNullValue);
        if (value == null) {
            EditorCompat.applyOrCommit(this.prefs.edit().remove("max_number_of_exceptions"));
            this.maxExceptions = null;
        } else {
            this.maxExceptions = Math.min(1000L, nonNullValue);
            this.maxExceptions = Math.max(1L, this.maxExceptions);
            EditorCompat.applyOrCommit(this.prefs.edit().putLong("max_number_of_exceptions", this.maxExceptions));
        }
    }

    public long getMaxExceptions() {
        if (this.maxExceptions == null) {
            this.maxExceptions = this.prefs.getLong("max_number_of_exceptions", 500L);
        }
        return this.maxExceptions;
    }

    /**
     * Clamped to 1..20 resets per seven-day window, with a default of 10.
     */
    public void setMaxResets(final Long value) {
        SecLog.logWarning("[Client Setting] Maximum number of resets: " + value);
        if (value == null) {
            EditorCompat.applyOrCommit(this.prefs.edit().remove("max_number_of_resets"));
            this.maxResets = null;
        } else {
            this.maxResets = Math.min(20L, value);
            this.maxResets = Math.max(1L, this.maxResets);
            EditorCompat.applyOrCommit(this.prefs.edit().putLong("max_number_of_resets", this.maxResets));
        }
    }

    public long getMaxResets() {
        if (this.maxResets == null) {
            this.maxResets = this.prefs.getLong("max_number_of_resets", 10L);
        }
        return this.maxResets;
    }

    /**
     * The server value is in minutes and is stored in milliseconds, clamped to one to ten minutes:
     * 3 becomes 180,000 and 30 becomes 600,000. The getter's default when unset is 300,000, five
     * minutes.
     */
    public void setServiceStartDelay(final Long value) {
        SecLog.logWarning("[Client Setting] Service delay minutes: " + value);
        if (value == null) {
            EditorCompat.applyOrCommit(this.prefs.edit().remove("service_start_delay"));
            this.serviceStartDelay = null;
        } else {
            this.serviceStartDelay = Math.min(600000L, value * MINUTE_MS);
            this.serviceStartDelay = Math.max(60000L, this.serviceStartDelay);
            EditorCompat.applyOrCommit(this.prefs.edit().putLong("service_start_delay", this.serviceStartDelay));
        }
    }

    public long getServiceStartDelay() {
        if (this.serviceStartDelay == null) {
            this.serviceStartDelay = this.prefs.getLong("service_start_delay", 300000L);
        }
        return this.serviceStartDelay;
    }

    /**
     * Days converted to milliseconds and clamped to one to ten days, so 15 is stored as
     * 864,000,000.
     */
    public void setErrorRepeatPeriod(final Long value) {
        SecLog.logWarning("[Client Setting] Error repeat period days: " + value);
        if (value == null) {
            EditorCompat.applyOrCommit(this.prefs.edit().remove("error_repeat_period"));
            this.errorRepeatPeriod = null;
        } else {
            this.errorRepeatPeriod = Math.min(864000000L, value * DAY_MS);
            this.errorRepeatPeriod = Math.max(86400000L, this.errorRepeatPeriod);
            EditorCompat.applyOrCommit(this.prefs.edit().putLong("error_repeat_period", this.errorRepeatPeriod));
        }
    }

    /**
     * Clamped to 500..2000 events, with a default of 1000 when unset.
     */
    public void setMaxEventsInDb(final Integer value) {
        SecLog.logWarning("[Client Setting] Maximum number of events in DB (at any given time): " + value);
        if (value == null) {
            EditorCompat.applyOrCommit(this.prefs.edit().remove("max_events_in_db"));
            this.maxEventsInDb = null;
        } else {
            this.maxEventsInDb = Math.min(2000, value);
            this.maxEventsInDb = Math.max(500, this.maxEventsInDb);
            EditorCompat.applyOrCommit(this.prefs.edit().putInt("max_events_in_db", this.maxEventsInDb));
        }
    }

    public int getMaxEventsInDb() {
        if (this.maxEventsInDb == null) {
            this.maxEventsInDb = this.prefs.getInt("max_events_in_db", 1000);
        }
        return this.maxEventsInDb;
    }

    /**
     * Days converted to milliseconds and clamped to one to thirty days (2,592,000,000 ms), so 45
     * becomes thirty days and 0 becomes one day. The default is ten days.
     */
    public void setMaxEventAge(final Long value) {
        SecLog.logWarning("[Client Setting] Maximum event age days: " + value);
        if (value == null) {
            EditorCompat.applyOrCommit(this.prefs.edit().remove("max_event_age"));
            this.maxEventAge = null;
        } else {
            this.maxEventAge = Math.min(2592000000L, value * DAY_MS);
            this.maxEventAge = Math.max(86400000L, this.maxEventAge);
            EditorCompat.applyOrCommit(this.prefs.edit().putLong("max_event_age", this.maxEventAge));
        }
    }

    public long getMaxEventAge() {
        if (this.maxEventAge == null) {
            this.maxEventAge = this.prefs.getLong("max_event_age", 864000000L);
        }
        return this.maxEventAge;
    }

    /**
     * Uses the same day-to-millisecond conversion and one-to-thirty-day clamp as setMaxEventAge,
     * with a default of five days (432,000,000 ms).
     */
    public void setNoUserIdEventAge(final Long value) {
        SecLog.logWarning("[Client Setting] No user ID event age days: " + value);
        if (value == null) {
            EditorCompat.applyOrCommit(this.prefs.edit().remove("no_user_id_event_age"));
            this.noUserIdEventAge = null;
        } else {
            this.noUserIdEventAge = Math.min(2592000000L, value * DAY_MS);
            this.noUserIdEventAge = Math.max(86400000L, this.noUserIdEventAge);
            EditorCompat.applyOrCommit(this.prefs.edit().putLong("no_user_id_event_age", this.noUserIdEventAge));
        }
    }

    public long getNoUserIdEventAge() {
        if (this.noUserIdEventAge == null) {
            this.noUserIdEventAge = this.prefs.getLong("no_user_id_event_age", 432000000L);
        }
        return this.noUserIdEventAge;
    }

    /**
     * Builds the filter from the array's JSON text and stores that text so getBlackList can
     * rebuild it later; null removes both the key and the field.
     */
    private void setBlackList(final JSONArray value) {
        if (value == null) {
            EditorCompat.applyOrCommit(this.prefs.edit().remove("black_list"));
            this.blackList = null;
        } else {
            this.blackList = null;
            this.blackList = new BlacklistFilter(value.toString());
            EditorCompat.applyOrCommit(this.prefs.edit().putString("black_list", value.toString()));
        }
    }

    /**
     * Lazily rebuilt from the stored text; when nothing is stored, null is passed to the
     * BlacklistFilter constructor.
     */
    public BlacklistFilter getBlackList() {
        if (this.blackList == null) {
            this.blackList = new BlacklistFilter(this.prefs.getString("black_list", null));
        }
        return this.blackList;
    }

    /**
     * Caches and persists the four flags in separate edits. The getters below return the field and
     * only read the stored value, default false, while the field is still null.
     */
    public void setDisabledIdentifiers(final boolean pDisableIMEI, final boolean pDisableIMSI, final boolean pDisableTAC, final boolean pDisableAndroidID) {
        this.disableImei = pDisableIMEI;
        this.disableImsi = pDisableIMSI;
        this.disableTac = pDisableTAC;
        this.disableAndroidId = pDisableAndroidID;
        EditorCompat.applyOrCommit(this.prefs.edit().putBoolean("KEY_DISABLE_IMEI", this.disableImei));
        EditorCompat.applyOrCommit(this.prefs.edit().putBoolean("KEY_DISABLE_IMSI", this.disableImsi));
        EditorCompat.applyOrCommit(this.prefs.edit().putBoolean("KEY_DISABLE_TAC", this.disableTac));
        EditorCompat.applyOrCommit(this.prefs.edit().putBoolean("KEY_DISABLE_ANDROIDID", this.disableAndroidId));
    }

    public Boolean isImeiDisabled() {
        if (this.disableImei == null) {
            this.disableImei = this.prefs.getBoolean("KEY_DISABLE_IMEI", false);
        }
        SecLog.trace("Imei disabled: " + this.disableImei);
        return this.disableImei;
    }

    public Boolean isImsiDisabled() {
        if (this.disableImsi == null) {
            this.disableImsi = this.prefs.getBoolean("KEY_DISABLE_IMSI", false);
        }
        SecLog.trace("Imsi disabled: " + this.disableImsi);
        return this.disableImsi;
    }

    public Boolean isTacDisabled() {
        if (this.disableTac == null){
            this.disableTac = this.prefs.getBoolean("KEY_DISABLE_TAC", false);
        }
        SecLog.trace("Tac disabled: " + this.disableTac);
        return this.disableTac;
    }

    public Boolean isAndroidIdDisabled() {
        if (this.disableAndroidId == null){
            this.disableAndroidId = this.prefs.getBoolean("KEY_DISABLE_ANDROIDID", false);
        }
        SecLog.trace("Aid disabled: " + this.disableAndroidId);
        return this.disableAndroidId;
    }
}
