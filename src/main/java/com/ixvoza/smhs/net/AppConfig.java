/*
 * Collects application and device properties into one object. The constructor calls loadAll, which
 * fills each field from dashboard settings (DashboardQueries), stored variables (VariableStore),
 * device and package information, and static Config values, and then records the mode. Getters
 * return the loaded values, and the public load methods can be called again to refresh a single
 * field. The URL getters merge static Config overrides with the loaded settings and add a scheme
 * when one is missing. getBaseUrl then picks HTTPS or HTTP from the current connection state.
 */
package com.ixvoza.smhs.net;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;

import com.ixvoza.smhs.Config;
import com.ixvoza.smhs.database.DashboardQueries;
import com.ixvoza.smhs.database.VariableStore;
import com.ixvoza.smhs.module.ModuleRecord;
import com.ixvoza.smhs.support.DeviceInfo;
import com.ixvoza.smhs.support.ConnectionState;
import com.ixvoza.smhs.support.PackageUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Holder for global application and device properties, loaded from the
 * settings store and the device.
 */
public class AppConfig {

  /**
   * These six setters replace values read from settings, but the matching load call overwrites
   * them again, and so does any later loadAll.
   */
  public void setOpCo(String opCo) {
    this.opCo = opCo;
  }

  public void setProfileType(String profileType) {
    this.profileType = profileType;
  }

  public void setServicePlanType(String servicePlanType) {
    this.servicePlanType = servicePlanType;
  }

  public void setWebUrl(String webUrl) {
    this.webUrl = webUrl;
  }

  public void setApiUrlHttp(String apiUrlHttp) {
    this.apiUrlHttp = apiUrlHttp;
  }

  public void setApiUrlHttps(String apiUrlHttps) {
    this.apiUrlHttps = apiUrlHttps;
  }

  private String opCo;
  private String profileType;
  private String servicePlanType;
  private String webUrl;
  private String apiUrlHttp;
  private String apiUrlHttps;

  // Construction time
  private String mode;

  // Initialization time
  private String userAgent;
  private String locale;
  /**
   * Only markReady assigns this, setting it to true partway through loadAll; nothing here sets it
   * back to false.
   */
  private boolean ready;
  private String operatorCode;
  private String imsi;
  private String productName;
  private String platform;
  private boolean debug;
  private String brandName;
  private String modelName;
  private String apiLevel;
  private String osVersionCode;
  private String deviceModel;
  private String appVersion;
  /**
   * Holds "<application label>-<versionName>" of the country app, or null when the lookup fails.
   */
  private String profileSegmentLabel;
  /**
   * Set by loadUrlPath; it is "cs" unless a ProfileType record supplies a value.
   */
  private String profileSegment;
  private String urlPath;
  private boolean featureFlag;
  private String configEtag;

  public String getOpCo() {
    return opCo;
  }

  public String getMode() {
    return mode;
  }

  public String getUserAgent() {
    return userAgent;
  }

  public String getLocale() {
    return locale;
  }

  public boolean isReady() {
    return ready;
  }

  public String getOperatorCode() {
    return operatorCode;
  }

  public String getProductName() {
    return productName;
  }

  public String getPlatform() {
    return platform;
  }

  public String getModelName() {
    return modelName;
  }

  public String getApiLevel() {
    return apiLevel;
  }

  public String getOsVersionCode() {
    return osVersionCode;
  }

  public String getDeviceModel() {
    return deviceModel;
  }

  public String getAppVersion() {
    return appVersion;
  }

  public String getConfigEtag() {
    return configEtag;
  }

  public String getUrlPath() {
    return urlPath;
  }

  public String getProfileSegment() {
    return profileSegment;
  }

  public AppConfig(Context context) {
    this(context, false);
  }

  /**
   * Maps upper-case two-letter country codes to the package name of the app for that country;
   * loadAppLabelVersion looks up the current opCo here.
   */
  private static final Map<String, String> countryPackages = new HashMap<String, String>();

  static {
    countryPackages.put("DE", "com.appseleration.android.selfcare");
    countryPackages.put("IT", "it.vodafone.my190");
    countryPackages.put("UK", "com.myvodafoneapp");
    countryPackages.put("ES", "es.vodafone.mobile.mivodafone");
    countryPackages.put("NL", "com.ixvoza.android");
    countryPackages.put("IE", "com.VodafoneIreland.MyVodafone");
    countryPackages.put("PT", "com.ixvoza.mCare");
    countryPackages.put("RO", "ro.vodafone.mcare.android");
    countryPackages.put("GR", "com.myvodafone.android");
    countryPackages.put("AL", "al.myvodafone.android");
    countryPackages.put("ZA", "za.co.vodacom.android.app");
    countryPackages.put("NZ", "nz.co.vodafone.android.myaccount");
    countryPackages.put("CZ", "com.zentity.vodafone");
  }

  /**
   * Every property is loaded first and only then is mode set to "manual" or "auto"; the
   * one-argument constructor passes false, which gives "auto".
   */
  public AppConfig(Context context, boolean isManual) {
    loadAll(context);
    this.mode = isManual ? "manual" : "auto";
  }

  /**
   * Order matters where a loader reads another field: loadAppLabelVersion reads opCo, so loadOpCo
   * must run before it. markReady runs midway, so ready is already true while the later loaders
   * run.
   */
  public void loadAll(Context context) {
    loadApiLevel(context);
    loadOsVersionCode(context);
    loadOpCo(context);
    loadProfileType(context);
    loadServicePlanType(context);
    loadWebUrl(context);
    loadApiUrlHttp(context);
    loadApiUrlHttps(context);
    loadUserAgent(context);
    loadLocale(context);
    markReady();
    loadOperatorCode(context);
    loadImsi(context);
    loadProductName();
    loadPlatform();
    loadDebug();
    loadBrandName();
    loadModelName();
    loadDeviceModel(context);
    loadAppVersion(context);
    loadAppLabelVersion(context);
    loadFeatureFlag(context);
    loadConfigEtag(context);
    loadUrlPath(context);
  }

  public String loadUserAgent(Context context) {
    userAgent = VariableStore.getStringVariable(context, "user_agent", null);

    return userAgent;
  }

  public String getWebUrl() {
    String uri = Config.webUrl == null ? webUrl : Config.webUrl;
    if ((uri != null) && (!uri.toLowerCase(Locale.US).startsWith("http"))) {
      uri = "http://" + uri;
    }

    return uri;
  }

  public String getHttpUrl(Context context) {
    // Priority is Config.apiUrl, then the stored apiUrlHttp, then a built-in base URL chosen by
    // whether the api level equals "268".
    String uri = Config.apiUrl == null ? apiUrlHttp : Config.apiUrl;
    if (uri == null) {
      uri = "268".equals(getApiLevel()) ? Config.setupApiBaseUrl : Config.apiBaseUrl;
    }

    if (!uri.toLowerCase(Locale.US).startsWith("http")) uri = "http://" + uri;
    return uri;
  }

  public String getHttpsUrl(Context context) {
    String uri = Config.apiSecureUrl == null ? apiUrlHttps : Config.apiSecureUrl;
    if (uri == null) {
      uri = "268".equals(getApiLevel()) ? Config.secureApiBaseUrl : getHttpUrl(context).replaceFirst("http://", "https://");
    }
    if (!uri.toLowerCase(Locale.US).startsWith("http")) uri = "https://" + uri;
    return uri;
  }

  public String getBaseUrl(Context context) {
    // Only a CONNECTED state from DeviceInfo selects the HTTPS URL; every other state uses the
    // HTTP URL.
    if (DeviceInfo.getConnectionState(context) == ConnectionState.CONNECTED) {
      return getHttpsUrl(context);
    } else {
      return getHttpUrl(context);
    }
  }

  // Initialization-time loaders
  public String loadOpCo(Context context) {
    // Each settings loader stores the raw setting value; a null result makes the URL getters fall
    // through to their next source.
    opCo = DashboardQueries.getSettingValue(context, "OpCo");

    return opCo;
  }

  public String loadServicePlanType(Context context) {
    servicePlanType = DashboardQueries.getSettingValue(context, "ServicePlanType");

    return servicePlanType;
  }

  public String loadProfileType(Context context) {
    profileType = DashboardQueries.getSettingValue(context, "ProfileType");

    return profileType;
  }

  public String loadWebUrl(Context context) {
    webUrl = DashboardQueries.getSettingValue(context, "WebUrl");

    return webUrl;
  }

  public String loadApiUrlHttp(Context context) {
    apiUrlHttp = DashboardQueries.getSettingValue(context, "apiUrlHttp");

    return apiUrlHttp;
  }

  public String loadApiUrlHttps(Context context) {
    apiUrlHttps = DashboardQueries.getSettingValue(context, "apiUrlHttps");

    return apiUrlHttps;
  }

  private String loadConfigEtag(Context context) {
    // The ETag of the last configuration, read from the "configurationetag" variable, with null
    // passed as the default.
    configEtag = VariableStore.getStringVariable(context, "configurationetag", null);

    return configEtag;
  }

  public String loadLocale(Context context) {
    Configuration config = context.getResources().getConfiguration();
    try {
      // Builds "language-country" in lower case, so language en with country GB gives "en-gb"; any
      // exception leaves null.
      locale = config.locale.getLanguage() + "-" + config.locale.getCountry();
      locale = locale.toLowerCase(Locale.US);
    } catch (Exception ex) {
      locale = null;
    }

    return locale;
  }

  public boolean markReady() {
    ready = true;

    return ready;
  }

  public String loadOperatorCode(Context context) {
    // operatorCode holds whatever PackageUtils.getVersionName returns for this context.
    operatorCode = PackageUtils.getVersionName(context);

    return operatorCode;
  }

  public String loadImsi(Context context) {
    // A non-null Config.msisdn overrides the "imsi" variable stored in VariableStore.
    if (Config.msisdn == null)
      imsi = VariableStore.getStringVariable(context, "imsi", null);
    else
      imsi = Config.msisdn;

    return imsi;
  }

  public boolean loadDebug() {
    debug = Config.logsEnabled;

    return debug;
  }

  public String loadProductName() {
    productName = "SSP";

    return productName;
  }

  public String loadPlatform() {
    platform = "Android";

    return platform;
  }

  public String loadBrandName() {
    // brandName, like modelName below, takes the Config.lastError value current at load time.
    brandName = Config.lastError;

    return brandName;
  }

  public String loadModelName() {
    modelName = Config.lastError;

    return modelName;
  }

  public String loadApiLevel(Context context) {
    try {
      // If DeviceInfo throws, apiLevel is null, which never equals "268", so the URL getters then
      // use the non-setup base URLs.
      apiLevel = String.valueOf(DeviceInfo.getApiLevel(context));
    } catch (Exception ex) {
      apiLevel = null;
    }

    return apiLevel;
  }

  public String loadOsVersionCode(Context context) {
    try {
      osVersionCode = String.valueOf(DeviceInfo.getOsVersionCode(context));
    } catch (Exception ex) {
      osVersionCode = null;
    }

    return osVersionCode;
  }

  public String loadDeviceModel(Context context) {
    deviceModel = DeviceInfo.getTac(context);

    return deviceModel;
  }

  public String loadAppVersion(Context context) {

    try {
      // A non-null Config.updatesVersion wins: "vanilla" in any case gives null, and anything else
      // is used as is. Otherwise a vanilla device gives null, and any other device reports the
      // installed versionName of a fixed package. Any failure, such as that package not being
      // installed, gives null.
      if (Config.updatesVersion != null) {
        appVersion = (Config.updatesVersion.equalsIgnoreCase("vanilla") ? null : Config.updatesVersion);
      } else
        appVersion = DashboardQueries.isVanillaDevice(context.getContentResolver()) ?
            null : context.getPackageManager().getPackageInfo("com.ixvoza.vodafone360updates", 0).versionName;
    } catch (Exception ex) {
      appVersion = null;
    }

    return appVersion;
  }

  public String loadAppLabelVersion(Context context) {
    try {
      // Looks up the country app by the upper-cased opCo and formats "<application
      // label>-<versionName>". A null opCo throws inside the try, so the label falls back to null
      // like any other failure.
      String APPLICATION_NAME = countryPackages.get(getOpCo().toUpperCase(Locale.US));
      PackageManager pm = context.getPackageManager();
      ApplicationInfo info = pm.getApplicationInfo(APPLICATION_NAME, 0);
      profileSegmentLabel = String.format("%s-%s",
                                          pm.getApplicationLabel(info),
                                          pm.getPackageInfo(APPLICATION_NAME, 0).versionName);
    } catch (Exception ex) {
      profileSegmentLabel = null;
    }

    return profileSegmentLabel;
  }

  public boolean loadFeatureFlag(Context context) {
    featureFlag = DashboardQueries.isAuthLibAvailable(context);

    return featureFlag;
  }

  public String loadUrlPath(Context context) {
    // Both results are reset first so a reload does not append to old values; with no records,
    // urlPath stays "" and profileSegment stays "cs".
    urlPath = "";
    profileSegment = "cs";
    ModuleRecord[] services = DashboardQueries.getServiceUsages(context, "url");

    if (services != null) {
      for (ModuleRecord service : services) {
        // Each record adds one segment, in array order, and a record keyed ProfileType (any case)
        // also sets profileSegment, with the last one winning. Example: records (ProfileType,
        // "biz") and (Region, "eu") give urlPath "/biz/eu" and profileSegment "biz".
        urlPath += "/" + service.getUrl();

        if ("ProfileType".equalsIgnoreCase(service.getKey())) {
          profileSegment = service.getUrl();
        }
      }
    }

    return urlPath;
  }
}
