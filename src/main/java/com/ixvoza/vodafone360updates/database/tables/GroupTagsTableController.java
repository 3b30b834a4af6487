/*
 * Persists UATag entries in ua_group_tag, one row per group/tag pair with its condition and a
 * behavior string, and reads them back as typed tags chosen by that behavior: "not-installed",
 * "device-properties" or "set-tag". saveTags writes the three lists of a GroupTags inside a single
 * transaction, the query methods rebuild tag objects from rows, and the delete methods remove rows
 * by tag and group or by behavior.
 */
package com.ixvoza.vodafone360updates.database.tables;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixvoza.vodafone360updates.communication.entities.ua.DevicePropertiesTag;
import com.ixvoza.vodafone360updates.communication.entities.ua.EligibilityTag;
import com.ixvoza.vodafone360updates.communication.entities.ua.GroupTags;
import com.ixvoza.vodafone360updates.communication.entities.ua.NotInstalledTag;
import com.ixvoza.vodafone360updates.communication.entities.ua.UATag;
import com.ixvoza.vodafone360updates.database.BaseDao;

import java.util.ArrayList;
import java.util.List;

/**
 * Database controller for the ua_group_tag table.
 *
 */
public class GroupTagsTableController extends BaseDao {
	
	public GroupTagsTableController(final Context context) {
        super(context);
    }
	
	private static final String[] groupTagColumns = new String[] {
        "group_tag", 
        "tag", 
        "condition", 
        "behavior"
    };	

    /**
     * Called when database creation. 
     */
    @Override
    public void onCreate(final SQLiteDatabase db) {
        // The replace-on-conflict key means saving a tag whose group and tag already exist
        // overwrites its condition and behavior.
        db.execSQL("CREATE TABLE ua_group_tag ("
        + "group_tag TEXT, "
        + "tag TEXT, "
        + "condition TEXT, "
        + "behavior TEXT, "
        + "PRIMARY KEY (group_tag, tag) ON CONFLICT REPLACE"
        + ");");
    	
    }

    /**
     * Called when database upgrade is needed.
     */
    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
    	// Databases older than version 800 lack this table, so the upgrade creates it; later
    	// versions need no change.
    	if (oldVersion < 800) {
    		onCreate(db);
    	}
    }

	@Override
    protected String getLogTag() {
        return "UAGroupTagsTableController";
    }
	
	/**
	 * There is no catch here: an exception from any insert propagates after endTransaction rolls
	 * back all tags written by this call.
	 */
	public void saveTags(final GroupTags groupTags) {
		log("Inserting following tags: " + groupTags);

		db.beginTransaction();
		
		try {
			insertTagLists(
				groupTags.getNotInstalledTag(),
				groupTags.getDevicePropertiesTag(),
				groupTags.getEligibilityTag());
			
			db.setTransactionSuccessful();
			
		} finally {
			db.endTransaction();
		}  
	}
	
	/**
	 * A null array or any null list is skipped, so a GroupTags with missing lists still saves the
	 * rest.
	 */
	@SafeVarargs
	private final void insertTagLists(final List<? extends UATag>... tagLists) {
		if (tagLists != null) {
			for (List<? extends UATag> tags : tagLists) {
				if (tags != null) {
					for (UATag tag : tags) {
						insertTag(tag);
					}
				}
			}
		}
	}
	
	private void insertTag(final UATag tag) {
		// The column values come from each tag's own toContentValues, so the row layout depends on
		// those classes.
		db.insert("ua_group_tag", null, tag.toContentValues());
	}
	
	public List<NotInstalledTag> getNotInstalledTags() {
		return queryTags(NotInstalledTag.class, "not-installed");		
	}
	
	public List<DevicePropertiesTag> getDevicePropertiesTags() {
		return queryTags(DevicePropertiesTag.class, "device-properties");		
	}

	public List<EligibilityTag> getEligibilityTags() {
		return queryTags(EligibilityTag.class, "set-tag");		
	}
	
	/**
	 * The constructor is chosen by reflection: (group, tag, condition) when the stored condition
	 * is non-null, otherwise (group, tag). getConstructor finds only public constructors, so a tag
	 * class lacking the needed one raises an exception that is caught and logged, and the tags
	 * built before it are returned.
	 */
	private <T extends UATag> List<T> queryTags(Class<T> tagClass, String behavior) {
		final List<T> tags = new ArrayList<T>();

		Cursor c = null;
		try {
			c = db.query("ua_group_tag", groupTagColumns, "behavior=?", toStringArray(behavior), null, null, null);
			while (c.moveToNext()) {
				String condition = c.getString(c.getColumnIndex("condition"));
				T notInstalledTag;
				if (condition != null) {
					notInstalledTag = tagClass.getConstructor(String.class, String.class, String.class).newInstance(
						c.getString(c.getColumnIndex("group_tag")),
						c.getString(c.getColumnIndex("tag")),
						condition);
				} else {
					notInstalledTag = tagClass.getConstructor(String.class, String.class).newInstance(
						c.getString(c.getColumnIndex("group_tag")),
						c.getString(c.getColumnIndex("tag")));
				}
				tags.add(notInstalledTag);
			}
			
		} catch (Exception e) {
			logError("Error retrieving tags '" + behavior + "'.", e);
			
		} finally {
			closeCursor(c);
		}

		return tags;
	}
	
	/**
	 * Returns only not-installed tags whose condition equals the argument exactly; on error the
	 * list holds whatever was read before it.
	 */
	public List<NotInstalledTag> getNotInstalledTagsByCondition(String condition) {
		final List<NotInstalledTag> tags = new ArrayList<NotInstalledTag>();

		Cursor c = null;
		try {
			c = db.query("ua_group_tag",
					groupTagColumns,
					"behavior = ? AND condition = ?",
					toStringArray("not-installed", condition),
					null, null, null);

			while (c.moveToNext()) {
				NotInstalledTag notInstalledTag = new NotInstalledTag(
					c.getString(c.getColumnIndex("group_tag")),
					c.getString(c.getColumnIndex("tag")),
					c.getString(c.getColumnIndex("condition")));
				tags.add(notInstalledTag);
			}
			
		} catch (Exception e) {
			logError("Error retrieving notInstalled tag list for '" + condition + "'.", e);
			
		} finally {
			closeCursor(c);
		} 

		return tags;
	}

    public List<UATag> getAllTags() {
		final List<UATag> tags = new ArrayList<UATag>();

		Cursor c = null;
		try {
			c = db.query("ua_group_tag", groupTagColumns, null, null, null, null, null);

			if (c.getCount() > 0) {
				while (c.moveToNext()) {
					String group = c.getString(c.getColumnIndex("group_tag"));
					String tag = c.getString(c.getColumnIndex("tag"));
					String condition = c.getString(c.getColumnIndex("condition"));
					String behavior = c.getString(c.getColumnIndex("behavior"));
					// Rows with any other behavior are skipped, and set-tag rows become
					// EligibilityTag without their stored condition.
					if ("not-installed".equals(behavior)) {
						tags.add(new NotInstalledTag(group, tag, condition));
					} else if ("device-properties".equals(behavior)) {
						tags.add(new DevicePropertiesTag(group, tag, condition));
					} else if ("set-tag".equals(behavior)) {
						tags.add(new EligibilityTag(group, tag));
					}
				}
			}
			
		} catch (Exception e) {
			logError("Error retrieving group tags.", e);
		
		} finally {
			closeCursor(c);
		}
		
		return tags;
    }

    
    /**
     * Delete given tags from database.
     * 
     * @param tags
     */
    public void deleteTags(List<UATag> tags) {
        db.beginTransaction();
        try {
        	// A tag with a null group is matched against an empty-string group_tag, so it removes
        	// only rows stored with an empty group; every delete in the loop commits or rolls back
        	// together.
        	for (UATag tag : tags) {
        		db.delete("ua_group_tag", "tag = ? AND group_tag = ?", 
        			toStringArray(tag.getTag(), (tag.getGroup() == null ? "" : tag.getGroup())));
        	}
            db.setTransactionSuccessful();

        } finally {
            db.endTransaction();
        }
    }
    
    /**
     * Removes every row of the given behavior in one statement, outside any transaction.
     */
    public void deleteByBehavior(String behavior) {
    	db.delete("ua_group_tag", "behavior=?", toStringArray(behavior));
    }

}
