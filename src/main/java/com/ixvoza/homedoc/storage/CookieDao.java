/*
 * Persists OkHttp cookies in the cookies table and reads them back. toContentValues and fromCursor
 * map one cookie to and from a row, with the three flags stored as 1 or 0. Every database access
 * runs under one static lock and opens and closes its own database handle. loadCookies first
 * purges expired rows and then filters by URL in memory.
 */
package com.ixvoza.homedoc.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

public class CookieDao {
    private static Object lock = new Object();

    public static ContentValues toContentValues(Cookie cookie) {
        ContentValues cv = new ContentValues();
        cv.put("name", cookie.name());
        cv.put("value", cookie.value());
        cv.put("domain", cookie.domain());
        cv.put("path", cookie.path());
        cv.put("expires_at", cookie.expiresAt());
        cv.put("host_only", cookie.hostOnly() ? 1 : 0);
        cv.put("http_only", cookie.httpOnly() ? 1 : 0);
        cv.put("secure", cookie.secure() ? 1 : 0);

        return cv;
    }

    public static Cookie fromCursor(Cursor curr) {
        Cookie.Builder builder = new Cookie.Builder();

        builder.name(curr.getString(curr.getColumnIndex("name"))).
                value(curr.getString(curr.getColumnIndex("value"))).
                path(curr.getString(curr.getColumnIndex("path"))).
                expiresAt(curr.getLong(curr.getColumnIndex("expires_at")));

        // The host_only flag selects hostOnlyDomain over domain, so a host-only cookie is rebuilt
        // as host-only instead of also matching subdomains.
        if (curr.getShort(curr.getColumnIndex("host_only")) != 0) {
            builder.hostOnlyDomain(curr.getString(curr.getColumnIndex("domain")));
        } else {
            builder.domain(curr.getString(curr.getColumnIndex("domain")));
        }

        if (curr.getShort(curr.getColumnIndex("http_only")) != 0) {
            builder.httpOnly();
        }

        if (curr.getShort(curr.getColumnIndex("secure")) != 0) {
            builder.secure();
        }

        return builder.build();
    }

    public static List<Cookie> fromCursorList(Cursor cursor) {
        List<Cookie> cookies = new ArrayList<>();
        // A null cursor yields an empty list rather than an exception.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                cookies.add(fromCursor(cursor));
            }
        }

        return cookies;
    }

    public static void saveCookie(Context ctx, Cookie cookie) {
        synchronized (lock) {
            SQLiteDatabase db = new DatabaseHelper(ctx).getWritableDatabase();
            // replace overwrites any row with the same name, domain and path, which form the
            // table's primary key.
            db.replace("cookies", null, toContentValues(cookie));
            db.close();
        }
    }

    public static void saveCookies(Context ctx, HttpUrl url, List<Cookie> cookies) {
        synchronized (lock) {
            SQLiteDatabase db = new DatabaseHelper(ctx).getWritableDatabase();
            db.beginTransaction();
            try {
                for (Cookie cookie : cookies) {
                    // Only cookies that match the URL are written; the others are dropped without
                    // notice.
                    if (cookie.matches(url)) {
                        db.replace("cookies", null, toContentValues(cookie));
                    }
                }

                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
            }

            db.close();
        }
    }

    public static List<Cookie> loadCookies(Context ctx, HttpUrl url) {
        synchronized (lock) {
            List<Cookie> ret = new ArrayList<Cookie>();
            SQLiteDatabase db = new DatabaseHelper(ctx).getReadableDatabase();
            // deleteExpired takes the same lock again; Java monitors are reentrant, so this nested
            // call does not block.
            deleteExpired(ctx);
            Cursor curr = db.query("cookies", null, null, null, null, null, null);
            List<Cookie> cookies = CookieDao.fromCursorList(curr);
            curr.close();
            for (Cookie cookie : cookies) {
                // Matching happens here in memory, because the query returns every row.
                if (cookie.matches(url)) {
                    ret.add(cookie);
                }
            }

            db.close();

            return ret;
        }
    }

    public static int deleteExpired(Context ctx) {
        synchronized (lock) {
            SQLiteDatabase db = new DatabaseHelper(ctx).getReadableDatabase();
            // expires_at holds epoch milliseconds, so rows whose expiry lies before the current
            // time are removed, and the number of deleted rows is returned.
            int affectedRows = db.delete("cookies", "expires_at < ?", new String[] { Long.toString(
                    System.currentTimeMillis()) });
            db.close();

            return affectedRows;
        }
    }
}
