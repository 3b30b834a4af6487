/*
 * Static helpers with no shared state: null-tolerant visibility and text setters for views, string
 * parsing, joining and placeholder filling, size and date formatting, display measurement and
 * status bar tinting, a root check, reading static fields by reflection, and copying the stored
 * secure token into the widget as a cookie. Most view helpers do nothing on a null view rather
 * than throw. Messages go through logMessage, which puts the class name before each one.
 */
package com.ixvoza.vodafone360updates.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.support.v7.widget.Toolbar;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvoza.smhs.StartWidget;
import com.ixvoza.vodafone360updates.communication.entities.SecureToken;
import com.ixvoza.vodafone360updates.utils.AppLog;
import com.ixvoza.vodafone360updates.utils.settings.AppSettings;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Helper
{
    public static boolean isBlank(String value)
    {
        // null returns true before trim is reached; whitespace such as "  " trims to empty and
        // also counts as blank.
        return value == null ||
                value.trim().isEmpty();
    }

    public static void updateWidgetCookie(Context context)
    {
        SecureToken token = AppSettings.getSecureToken(context);

        // Does nothing when no token is stored.
        if (token != null)
        {
            /**
             * Add the secure token cookie so that the widget is authenticated
             */
            logMessage("Update the Widget with the new token: " + token);

            // Expiry is the current time plus maxAge seconds, so a maxAge of 3600 expires one hour
            // after this call.
            Calendar expiration = Calendar.getInstance();
            expiration.add(Calendar.SECOND, (int)token.getMaxAge());
            // The cookie name is always SSPID; the domain and the secure and httpOnly flags come
            // from the token.
            StartWidget.addCookie(
                    token.getDomain(),
                    "SSPID",
                    token.getSSPID(),
                    expiration,
                    token.isSecure(),
                    token.isHttpOnly()
            );
        }
    }

    public static int parseIntOrDefault(Object value, int defaultValue)
    {
        try {
            if(value != null)
            {
                // Parses value.toString(), so an Integer or the String "42" both work. Text such
                // as "4.2" or " 7" makes parseInt throw NumberFormatException, which the catch
                // swallows, and defaultValue is returned.
                return Integer.parseInt(value.toString());
            }
            else
            {
                return defaultValue;
            }
        }
        catch (Exception ignore) { }
        return defaultValue;
    }

    public static void setVisibleIfNotEmpty(View view, Object value)
    {
        if(view != null)
        {
            // GONE also takes the view out of layout. null, "" and " " all hide it; any other text
            // shows it.
            view.setVisibility(value != null && !isBlank(value.toString()) ? View.VISIBLE : View.GONE);
        }
    }

    public static void setVisible(View view, boolean visible)
    {
        if(view != null)
        {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public static void setTextOrHide(TextView view, String value)
    {
        if(view != null)
        {
            // Visibility is set before the text. A null value hides the view and sets null text,
            // which TextView shows as empty.
            setVisibleIfNotEmpty(view, value);
            view.setText(value);
        }
    }

    public static String toStringOrEmpty(Object e)
    {
        return e == null ? "" : e.toString();
    }

    public static void setViewVisible(View view, boolean visible)
    {
        if(view != null)
        {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public static void showViews(View... views)
    {
        // setViewVisible skips null entries, but a null array throws at views.length.
        for(int i=0; i<views.length; i++)
        {
            setViewVisible(views[i], true);
        }
    }

    public static void hideViews(View... views)
    {
        for(int i=0; i<views.length; i++)
        {
            setViewVisible(views[i], false);
        }
    }

    public static String readAssetText(Context context, String fileName) throws IOException
    {
        InputStream is = context.getAssets().open(fileName);
        // The reader uses the platform default charset.
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();

        String line;
        while ((line = reader.readLine()) != null) {
            // A '\n' is added after every line, so CRLF endings become '\n' and the result always
            // ends with a newline, even when the asset does not.
            sb.append(line).append('\n');
        }
        is.close();

        return sb.toString();
    }

    public static int getStatusBarHeight(Context context)
    {
        // Looks up the platform status_bar_height dimen by name. getIdentifier returns 0 when it
        // is absent, so the height is then 0.
        int id = context.getResources().getIdentifier("status_bar_height","dimen","android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static int resolveThemeDimension(int attr, Resources.Theme theme, DisplayMetrics metrics)
    {
        TypedValue outValue = new TypedValue();
        int result = 0;
        // Returns 0 when the theme lacks the attribute. resolveRefs true follows references down
        // to the final dimension before it is converted with the metrics.
        if(theme.resolveAttribute(attr, outValue, true))
        {
            result = TypedValue.complexToDimensionPixelSize(outValue.data, metrics);
        }
        return result;
    }

    public static int dpToPx(Context ctx, float dp)
    {
        final float scale = ctx.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 3dp at density 1.5 is 4.5 +
        // 0.5, which gives 5, and 10dp at 1.5 gives 15.
        return (int) (dp * scale + 0.5f);
    }

    public static boolean isSmhsBuild()
    {
        // Compares two literals, so the result is fixed for this build: false here, while
        // isMainBuild returns true.
        return "com.ixvoza.vodafone360updates".equals("com.ixvoza.smhs");
    }

    public static boolean isMainBuild()
    {
        return "com.ixvoza.vodafone360updates".equals("com.ixvoza.vodafone360updates");
    }

    public static void applyStatusBarColor(Activity activity, RelativeLayout statusBarBackground, int color)
    {
        Window window = activity.getWindow();
        int height = Helper.getStatusBarHeight(activity);
        // Does nothing below KITKAT. From KITKAT the status bar is made translucent so content
        // draws under it, and the optional background view is tinted and sized to the bar height
        // to fill that area. LOLLIPOP and later also set the real bar colour.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.setStatusBarColor(color);
            }
            if(statusBarBackground != null)
            {
                statusBarBackground.setVisibility(View.VISIBLE);
                statusBarBackground.setBackgroundColor(color);
                ViewParent parent = statusBarBackground.getParent();
                // New LayoutParams must match the parent's type. Under any other parent the old
                // params stay, so the height is not applied.
                if(parent instanceof RelativeLayout)
                {
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height);
                    statusBarBackground.setLayoutParams(params);
                }
                else if(parent instanceof Toolbar)
                {
                    Toolbar.LayoutParams params = new Toolbar.LayoutParams(Toolbar.LayoutParams.MATCH_PARENT, height);
                    statusBarBackground.setLayoutParams(params);
                }
            }
        }
    }

    public static void setViewHeight(View view, int val)
    {
        // The view must already have layout params; otherwise params is null and setting its
        // height throws.
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = val;
        view.setLayoutParams(params);
    }

    public static String replacePlaceholders(String input, Map<String, ?> dataMap)
    {
        String newText = input;
        for(String key : dataMap.keySet())
        {
            // Quoting the pattern and the replacement stops regex characters in keys, and $ or \
            // in values, from being read as syntax: "Hi {name}" with name "A$1" gives "Hi A$1".
            // Keys are applied one at a time, so a value that contains another key's placeholder
            // may also be replaced, depending on map order. A null value throws at toString.
            Pattern pattern = Pattern.compile(Pattern.quote("{" + key + "}"));
            Matcher m = pattern.matcher(newText);
            newText = m.replaceAll(Matcher.quoteReplacement(dataMap.get(key).toString()));
        }
        return newText;
    }

    public static String formatBytes(float bytes)
    {
        // Sizes up to and including 1 MiB are shown in KB and larger ones in MB: 512 gives
        // "0.50KB", 1048576 gives "1024.00KB" and 1572864 gives "1.50MB".
        if (bytes > 1024 * 1024) {
            float inMB = ((bytes / 1024) / 1024);
            return formatTwoDecimals(inMB) + "MB";
        } else {
            return formatTwoDecimals(bytes / 1024) + "KB";
        }
    }

    public static String formatTwoDecimals(float d)
    {
        // DecimalFormat uses the default locale's symbols, so the separator can be a comma, and it
        // rounds HALF_EVEN.
        DecimalFormat formatter = new DecimalFormat("0.00");
        return formatter.format(d);
    }

    public static String formatDateOrTime(Context context, long ts)
    {
        Calendar curDate = Calendar.getInstance();
        curDate.setTimeInMillis(System.currentTimeMillis());
        Calendar thatDate = Calendar.getInstance();
        thatDate.setTimeInMillis(ts);

        // Compares calendar day, month and year in the default time zone, so a timestamp from
        // earlier today shows only a time and one from yesterday shows only a date, each in the
        // user's locale format.
        boolean sameDate = (curDate.get(Calendar.DAY_OF_MONTH) == thatDate.get(Calendar.DAY_OF_MONTH) &&
                curDate.get(Calendar.MONTH) == thatDate.get(Calendar.MONTH) &&
                curDate.get(Calendar.YEAR) == thatDate.get(Calendar.YEAR));

        if(sameDate)
        {
            java.text.DateFormat localDateFormat = DateFormat.getTimeFormat(context);
            return localDateFormat.format(ts);
        }
        else
        {
            java.text.DateFormat localDateFormat = DateFormat.getDateFormat(context);
            return localDateFormat.format(ts);
        }
    }

    public static Date addDays(Date date, int days)
    {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        // Calendar.add rolls over month and year boundaries and accepts negative day counts.
        c.add(Calendar.DAY_OF_MONTH, days);
        return c.getTime();
    }

    public static String joinArray(String[] array, String separator)
    {
        // A null array throws inside Arrays.asList.
        return joinList(Arrays.asList(array), separator);
    }

    public static String[] removeStrings(String[] strings, String... remove)
    {
        List<String> results = new ArrayList<>();
        List<String> excluded = Arrays.asList(remove);
        // Keeps the original order and drops every occurrence of any listed string. contains
        // compares with equals, so a null entry is dropped only when remove also holds null.
        for(String str : strings)
        {
            if(!excluded.contains(str))
            {
                results.add(str);
            }
        }
        return results.toArray(new String[] {});
    }

    public static String joinList(List<String> list, String separator)
    {
        // A null or empty list gives "" and one item is returned unchanged. Otherwise every item
        // is followed by the separator and the last separator is cut off: ["a","b"] with ", "
        // gives "a, b". A null item is written as "null".
        if(list == null || list.isEmpty())
        {
            return "";
        }
        else if(list.size() == 1)
        {
            return list.get(0);
        }
        else
        {
            StringBuilder items = new StringBuilder();
            for(String w : list) {
                items.append(w).append(separator);
            }
            int length = items.length();
            if (length > 0)
            {
                items = new StringBuilder(items.substring(0, length - separator.length()));
            }
            return items.toString();
        }
    }

    public static boolean isRooted(Context context) {
        final String[] fileList = {
                "/data/local/", "/data/local/bin/", "/data/local/xbin/", "/sbin/", "/system/bin/", "/system/bin/.ext/", "/system/bin/failsafe/",
                "/system/sd/xbin/", "/system/usr/we-need-root/", "/system/xbin/"};

        // Stops at the first hit: first an su file in any listed directory, then any installed
        // package from the second list.
        for (String file : fileList) {
            String path = file + "su";
            if (new File(path).exists()) {
                logMessage("isRooted: Found root binary at " + path);
                return true;
            }
        }

        PackageManager pm = context.getPackageManager();
        final String[] superUserPackages = {
                "com.noshufou.android.su.elite","com.noshufou.android.su","com.yellowes.su","com.koushikdutta.superuser","com.thirdparty.superuser","eu.chainfire.supersu"};
        for(String appPackageName : superUserPackages)
        {
            try {
                // getPackageInfo throws NameNotFoundException for a package that is not installed,
                // so the loop moves on to the next name.
                pm.getPackageInfo(appPackageName, 0);
                logMessage("isRooted: Found root management application " + appPackageName);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                continue;
            }
        }

        return false;
    }

    public static String getStaticFieldValue(Class<?> sourceClass, String fieldName)
    {
        String value = null;
        Field field = null;

        try
        {
            // getDeclaredField finds only fields declared on sourceClass itself, not inherited
            // ones. A null class or name leaves field null, and the method returns null.
            field = sourceClass != null && fieldName != null ? sourceClass.getDeclaredField(fieldName) : null;
        }
        catch (NoSuchFieldException e)
        {
            logMessage("field not found: " + fieldName + " in class: " + sourceClass);
        }

        if(field != null)
        {
            try {
                // The argument is ignored for a static field. Private fields are not made
                // accessible here, so they end in the IllegalAccessException branch and return
                // null.
                Object object = field.get(sourceClass);
                if(field.getType().isArray()) {
                    // The field's array must hold reference types for this cast to work.
                    Object[] twilioPermissions = (Object[]) object;
                    for(Object permission : twilioPermissions) {
                        if(permission != null) {
                            // Joins the non-null elements with commas: {"A", null, "B"} gives
                            // "A,B". An empty or all-null array leaves value null.
                            value = value == null ? permission.toString() : value + "," + permission.toString();
                        }
                    }
                }
                else {
                    value = object == null ? null : object.toString();
                }
            }
            catch (IllegalAccessException e) {
                logMessage("invalid field: " + fieldName + " in class: " + sourceClass);
            }
        }

        return value;
    }


    private static void logMessage(String message)
    {
        // Puts "Helper: " before every message from this class.
        AppLog.log("Helper: " + message);
    }
}
