/*
 * Reads SQLite cursor rows into plain Java objects by reflection, for data-access subclasses that
 * supply the schema through onCreate and onUpgrade and a log tag. The short forms of toList,
 * toObject and toMap also need the subclass to override getColumns and getObjectClass2, which give
 * the default column list and row class. fillObject maps each requested column to a field, by its
 * TableColumn annotation name or by its field name. It writes the value through a public field or
 * through a setter. The converters wrap fillObject, close the cursor when done and log failures on
 * single rows. database and db stay null until setDatabase is called.
 */
package com.ixvoza.vodafone360updates.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.ixvoza.vodafone360updates.utils.logging.Logger;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

public abstract class BaseDao implements BaseColumns {

    protected SQLiteDatabase database;

    /**
     * The same handle as database, under the name some controllers read it by.
     */
    protected SQLiteDatabase db;

    protected Context context;

    /**
     * Maps each row class to its column-to-Field lookup, built on the first fillObject call for
     * that class; static, so all DAO instances share it.
     */
    private static Map<Class<?>, Map<String, Field>> fieldCache = new HashMap<Class<?>, Map<String, Field>>();

    public BaseDao(Context context) {
	this.context = context;
    }

    public void setDatabase(SQLiteDatabase database) {
	this.database = database;
	this.db = database;
    }

    protected void closeCursor(Cursor cursor) {
	try {
	    if (cursor != null && !cursor.isClosed()) {
		cursor.close();
	    }
	} catch (Exception e) {
	    logError("Error closing cursor", e);
	}
    }

    public abstract void onCreate(SQLiteDatabase db);

    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    public void afterCreate(SQLiteDatabase db) {
    }

    /**
     * afterCreate receives null here, so an override must cope with a null database when reached
     * this way.
     */
    public void initDatabase() {
	afterCreate(null);
    }

    protected String dateToString(final Date date) {
	// Dates are stored as epoch milliseconds in decimal text, e.g. new Date(1000) becomes "1000";
	// null stays null.
	return date == null ? null : "" + date.getTime();
    }

    protected Date toDate(Object value) {
	// The value must already be a Long; any other type throws ClassCastException.
	return value == null ? null : new Date((Long) value);
    }

    protected <T> T fillObject(Cursor cursor, String[] columns, T object)
	    throws IllegalAccessException, NoSuchFieldException, NoSuchMethodException,
	    InvocationTargetException {
	Map<String, Field> cacheMap = fieldCache.get(object.getClass());
	if (cacheMap == null) {
	    cacheMap = new HashMap<String, Field>();
	    fieldCache.put(object.getClass(), cacheMap);
	    // Only fields declared on the class itself are cached, not inherited ones; annotated
	    // fields are keyed by the annotation's name, the rest by field name.
	    Field[] allFields = object.getClass().getDeclaredFields();
	    for (Field each : allFields) {
		TableColumn annotation = each.getAnnotation(TableColumn.class);
		if (annotation != null) {
		    cacheMap.put(annotation.name(), each);
		} else {
		    cacheMap.put(each.getName(), each);
		}
	    }
	}

	String columnName = null;
	Class cls = null;
	Pattern p = null;

	for (int i = 0; i < columns.length; i++) {
	    if (p == null) {
		// The pattern is compiled once, for the first column, and strips backticks, so "`key`" is
		// looked up as "key".
		p = Pattern.compile("`");
	    }

	    columnName = p.matcher(columns[i]).replaceAll("");

	    try {

		Field field = cacheMap.get(columnName);
		if (field == null) {
		    // getDeclaredField throws NoSuchFieldException when the column has no field, and the
		    // catch below logs and rethrows it.
		    field = object.getClass().getDeclaredField(columnName);
		}

		if (field == null) {
		    log("Field not found for column " + columnName);
		    continue;
		} else {
		    Method method = null;
		    cls = field.getType();
		    // A non-public field is written through a setter named set plus the capitalised field
		    // name that takes exactly the field's type, e.g. field value of type String needs
		    // setValue(String); if no such public method exists, getMethod throws
		    // NoSuchMethodException.
		    if (!Modifier.isPublic(field.getModifiers())) {
			// try to find a method and use it
			String methodName = "set"
				+ field.getName().substring(0, 1).toUpperCase(Locale.ENGLISH)
				+ field.getName().substring(1);
			method = object.getClass().getMethod(methodName, cls);
		    }

		    // If the cursor has no column of this name, the position in columns is used instead,
		    // so columns must then follow the query's projection order.
		    int index = cursor.getColumnIndex(columnName);
		    if (index == -1) {
			index = i;
		    }
		    if (cls == String.class) {
			if (method != null) {
			    method.invoke(object, cursor.getString(index));
			} else {
			    field.set(object, cursor.getString(index));
			}
		    } else if (cls == int.class || cls == Integer.class) {
			if (method != null) {
			    method.invoke(object, cursor.getInt(index));
			} else {
			    field.set(object, cursor.getInt(index));
			}
		    } else if (cls == long.class || cls == Long.class) {
			if (method != null) {
			    method.invoke(object, cursor.getLong(index));
			} else {
			    field.set(object, cursor.getLong(index));
			}
		    } else if (cls == boolean.class || cls == Boolean.class) {
			if (method != null) {
			    // Only the stored integer 1 reads as true; 2 reads as false, unlike intToBoolean,
			    // which treats any non-zero value as true.
			    method.invoke(object, cursor.getInt(index) == 1);
			} else {
			    field.set(object, cursor.getInt(index) == 1);
			}
		    } else if (cls == Date.class) {
			// A stored time of zero or less leaves the Date field untouched instead of setting it.
			if (cursor.getLong(index) > 0) {
			    if (method != null) {
				method.invoke(object,
					toDate((Long) cursor.getLong(index)));
			    } else {
				field.set(object, toDate((Long) cursor.getLong(index)));
			    }
			}
		    } else if (cls == float.class || cls == Float.class) {
			if (method != null) {
			    method.invoke(object, cursor.getFloat(index));
			} else {
			    field.set(object, cursor.getFloat(index));
			}
		    } else if (cls == double.class || cls == Double.class) {
			if (method != null) {
			    method.invoke(object, cursor.getDouble(index));
			} else {
			    field.set(object, cursor.getDouble(index));
			}
		    } else if (cls.isArray()) {
			// An array field of any element type is given the column's blob bytes.
			if (method != null) {
			    method.invoke(object, cursor.getBlob(index));
			} else {
			    field.set(object, cursor.getBlob(index));
			}
		    } else {
			// Every other field type gets the column as text, so its field or setter must accept a
			// String.
			if (method != null) {
			    method.invoke(object, cursor.getString(index));
			} else {
			    field.set(object, cursor.getString(index));
			}
		    }
		}
	    } catch (NoSuchFieldException e) {
		log("ERROR: Wrong field: " + columnName + " not found in "
			+ object.getClass());
		throw e;
	    } catch (IllegalAccessException e) {
		log("ERROR: Wrong type: field " + columnName + " is of type " + cls);
		throw e;
	    } catch (NoSuchMethodException e) {
		log("ERROR: Wrong type: method for " + columnName + " not found " + cls);
		throw e;
	    } catch (InvocationTargetException e) {
		log("ERROR: Wrong type: error invoking method for " + columnName
			+ " with type " + cls);
		throw e;
	    }

	}

	return object;
    }

    /**
     * Each row gets a fresh instance from the class's no-argument constructor; a row that fails is
     * logged and skipped, so the list can be shorter than the cursor. A null cursor yields an
     * empty list, and the cursor is closed in every case.
     */
    protected <T> List<T> toList(Cursor cursor, String[] columns, Class<T> cls) {
	List<T> result = new ArrayList<T>();
	try {
	    if (cursor != null) {
		while (cursor.moveToNext()) {
		    try {
			result.add(fillObject(cursor, columns, cls.newInstance()));
		    } catch (Exception e) {
			logError("Error filling object", e);
		    }
		}
	    }
	} catch (Exception e) {
	    logError("Error retrieving data from the cursor", e);
	} finally {
	    closeCursor(cursor);
	}
	return result;
    }

    protected <T> List<T> toList(Cursor cursor, String[] columns) {
	return toList(cursor, columns, getObjectClass2());
    }

    protected <T> List<T> toList(Cursor cursor) {
	return toList(cursor, getColumns(), getObjectClass2());
    }

    /**
     * Keys are the keyColumnName column read as text; with a standard Map, a later row with the
     * same key replaces the earlier one. If mapClass cannot be instantiated, an empty HashMap is
     * returned; the cursor is closed either way.
     */
    protected <V, M extends Map> Map<String, V> toMap(Cursor cursor, String keyColumnName,
	    String[] columns, Class<V> cls, Class<M> mapClass) {
	Map<String, V> result;
	try {
	    result = mapClass.newInstance();

	    if (cursor != null) {
		while (cursor.moveToNext()) {
		    try {
			result.put(cursor.getString(cursor.getColumnIndex(keyColumnName)),
				fillObject(cursor, columns, cls.newInstance()));
		    } catch (Exception e) {
			logError("Error filling object into a map.", e);
		    }
		}
	    }
	} catch (Exception e) {
	    logError("Error retrieving data from the cursor to a Map.", e);
	    result = new HashMap<String, V>();
	} finally {
	    closeCursor(cursor);
	}
	return result;
    }

    protected <K, V, M extends Map> Map<K, V> toMap(Cursor cursor, String keyColumnName,
	    Class<M> mapClass) {
	return (Map<K, V>) toMap(cursor, keyColumnName, getColumns(), getObjectClass2(), mapClass);
    }

    protected <T> T toObject(Cursor cursor, String[] columns, Class<T> cls) {
	T result = null;
	try {
	    // Only the next row is read, which is the first row on a fresh cursor; null is returned
	    // when there is no row, the cursor is null or filling fails.
	    if (cursor != null && cursor.moveToNext()) {
		try {
		    result = fillObject(cursor, columns, cls.newInstance());
		} catch (Exception e) {
		    logError("Error filling object", e);
		}
	    }
	} catch (Exception e) {
	    logError("Error retrieving single object from the cursor", e);
	} finally {
	    closeCursor(cursor);
	}
	return result;
    }

    protected <T> T toObject(Cursor cursor, String[] columns) {
	return (T) toObject(cursor, columns, getObjectClass2());
    }

    protected <T> T toObject(Cursor cursor) {
	return (T) toObject(cursor, getColumns(), getObjectClass2());
    }

    /**
     * Convert a list of object to a String array.
     * 
     * @param objects
     * @return String[]
     */
    protected String[] toStringArray(Object... objects) {
	// Returns null, not an empty array, when there are no arguments; Booleans become "1" or "0" to
	// match how they are stored, e.g. (true, 5, null) gives {"1", "5", null}.
	String[] result = null;

	if (objects != null && objects.length > 0) {
	    result = new String[objects.length];
	}

	if (result != null) {
	    for (int i = 0; i < objects.length; i++) {
		if (objects[i] instanceof Boolean) {
		    result[i] = (Boolean) objects[i] ? "1" : "0";
		} else {
		    result[i] = objects[i] == null ? null : objects[i].toString();
		}

	    }
	}
	return result;
    }

    /**
     * The default throws, so only subclasses that override this can use the converter overloads
     * without a class argument.
     */
    protected Class getObjectClass2() {
	// You have to implement this!!!
	throw new RuntimeException(
		"getObjectClass(): You need to implement this method if you want to use this feature!!!");
    }

    protected String[] getColumns() {
	// You have to implement this!!!
	throw new RuntimeException(
		"getDatabaseEntries(): You need to implement this method if you want to use this feature!!!");
    }

    protected boolean intToBoolean(int value) {
	return value != 0;
    }

    protected int booleanToInt(boolean value) {
	return value ? 1 : 0;
    }

    protected abstract String getLogTag();

    protected DatabaseHelper getDatabaseHelper() {
	return DatabaseHelper.getInstance(context);
    }

    protected void log(String message) {
	Logger.log(getLogTag() + ": " + message);
    }

    protected void logError(String message, Exception e) {
	log(message);
	Logger.log(e);
    }

    /**
     * Prints every row of the cursor to the log when logging is enabled.
     * The cursor is closed at the end in any case.
     */
    protected void printCursor(Cursor cursor) {
	// Check if logging is enable and if cursor is not empty
	if (cursor.getCount() != 0 && Logger.isFileLogEnabled()) {
	    log("#################################################");
	    log("####        BASE DATABASE PRINT UTILITY      ####");
	    log("####                 STARTING                ####");
	    log("#################################################");
	    String key, str;
	    try {
		// Iteration continues from the cursor's current position, so a cursor that has already
		// been moved prints only its remaining rows.
		while (cursor.moveToNext()) {
		    int size = cursor.getColumnCount();
		    log("#### Listing at position => " + cursor.getPosition());
		    for (int i = 0; i < size; i++) {
			key = cursor.getColumnName(i);
			str = "";
			try {
			    // A column that cannot be read as text is logged as an empty string.
			    str = cursor.getString(i);
			} catch (Exception e) { // there is no String
			}
			log("\t" + key + " => " + str);
		    }
		    log("-------------------------------------------------");
		}
	    } catch (Exception e) {
		logError("ERROR UPDATES (probably not enough memory)", e);
	    }
	    closeCursor(cursor);
	    log("#################################################");
	    log("####        BASE DATABASE PRINT UTILITY      ####");
	    log("####                 FINISHING               ####");
	    log("#################################################");
	} else {
	    // The cursor is also closed when nothing is printed, so callers must not reuse it after
	    // this call.
	    closeCursor(cursor);
	}
    }
}
