package com.ixvoza.homedoc.storage;

import a.ab;
import a.ad;
import a.aq;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class CookieDao {
    /**
     * Serialises all cookie-table access within this process; each call opens and closes its own
     * database.
     */
    private static Object lock = new Object();

    public static ContentValues toContentValues(ab cookie) {
        ContentValues cv = new ContentValues();
        cv.put("name", cookie.a());
        cv.put("value", cookie.b());
        cv.put("domain", cookie.e());
        cv.put("path", cookie.f());
        cv.put("expires_at", cookie.c());
        cv.put("host_only", cookie.d() ? 1 : 0);
        cv.put("http_only", cookie.g() ? 1 : 0);
        cv.put("secure", cookie.h() ? 1 : 0);

        return cv;
    }

    public static ab fromCursor(Cursor curr) {
        ad builder = new ad();

        // Domain is set separately below because host-only cookies need a different builder call.
        builder.a(curr.getString(curr.getColumnIndex("name"))).
                b(curr.getString(curr.getColumnIndex("value"))).
                e(curr.getString(curr.getColumnIndex("path"))).
                a(curr.getLong(curr.getColumnIndex("expires_at")));

        // Stored flags are 0 or 1; any non-zero value is read as true.
        if (curr.getShort(curr.getColumnIndex("host_only")) != 0) {
            builder.d(curr.getString(curr.getColumnIndex("domain")));
        } else {
            builder.c(curr.getString(curr.getColumnIndex("domain")));
        }

        if (curr.getShort(curr.getColumnIndex("http_only")) != 0) {
            builder.b();
        }

        if (curr.getShort(curr.getColumnIndex("secure")) != 0) {
            builder.a();
        }

        return builder.c();
    }

    public static List<ab> fromCursorList(Cursor cursor) {
        List<ab> cookies = new ArrayList<>();
        // A null cursor gives an empty list; the cursor is not closed here.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                cookies.add(fromCursor(cursor));
            }
        }

        return cookies;
    }

    public static void saveCookie(Context ctx, ab cookie) {
        synchronized (lock) {
            SQLiteDatabase db = new DatabaseHelper(ctx).getWritableDatabase();
            // replace relies on the (name, domain, path) key, so a cookie with the same key
            // overwrites the old one.
            db.replace("cookies", null, toContentValues(cookie));
            db.close();
        }
    }

    public static void saveCookies(Context ctx, aq url, List<ab> cookies) {
        synchronized (lock) {
            SQLiteDatabase db = new DatabaseHelper(ctx).getWritableDatabase();
            db.beginTransaction();
            try {
                for (ab cookie : cookies) {
                    // Only cookies that match the given URL are stored; others are dropped
                    // silently.
                    if (cookie.a(url)) {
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

    public static List<ab> loadCookies(Context ctx, aq url) {
        synchronized (lock) {
            List<ab> ret = new ArrayList<ab>();
            SQLiteDatabase db = new DatabaseHelper(ctx).getReadableDatabase();
            // Runs while this method holds the lock; the re-entrant monitor lets deleteExpired
            // take it again.
            deleteExpired(ctx);
            Cursor curr = db.query("cookies", null, null, null, null, null, null);
            List<ab> cookies = CookieDao.fromCursorList(curr);
            for (ab cookie : cookies) {
                if (cookie.a(url)) {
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
            // expires_at is compared in milliseconds against the current time.
            int affectedRows = db.delete("cookies", "expires_at < ?", new String[] { Long.toString(
                    System.currentTimeMillis()) });
            db.close();

            return affectedRows;
        }
    }
}
