package com.ixvoza.lib.sec.util;

import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Compat class for newer/older version of 'apply()'.
 */
public final class EditorCompat {
    /**
     * Looked up once at class load; null means apply() is unavailable.
     */
    private static final Method applyMethod = findApplyMethod();

    /**
     * Finds the apply() method, and ignores it if not found.
     * @return returns the apply method, otherwise returns NULL.
     */
    private static Method findApplyMethod() {
        Method method = null;
        try {
            method = SharedPreferences.Editor.class.getMethod("apply");
        } catch (NoSuchMethodException e) {
            // ignore
        }
        return method;
    }

    /**
     * Uses apply if the method has been found, otherwise falls back to commit.
     * @param editor the editor to apply or commit.
     */
    public static void applyOrCommit (SharedPreferences.Editor editor) {
        if (applyMethod != null) {
            try {
                // Any failure invoking apply() falls through to commit(), so the edits are always
                // saved one way or the other.
                applyMethod.invoke(editor);
                return;
            } catch (InvocationTargetException e) {
                // ignore
            } catch (IllegalAccessException e) {
                // ignore
            }
        }
        editor.commit();
    }
}
