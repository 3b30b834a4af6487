/*
 * Catalogue entry that is filled from JSON through its annotated fields, rebuilt from database
 * columns plus a ContentValues bag by the long constructor, and flattened back into a
 * ContentValues bag by toContentValues. Group tag lists are stored as indexed keys
 * "<tagKey>.tag.<n>", "<tagKey>.group.<n>" and, for some kinds, "<tagKey>.<extra>.<n>". writeTag
 * and toContentValues produce these keys, and buildTags reads them back, so both sides must use
 * the same key names and number from 0 with no gaps. Other members work out notification
 * eligibility, list view type and dynamic-version state from the dashboard and links. Equality and
 * hashing depend on the name only.
 */
package com.ixvoza.vodafone360updates.communication.entities.catalogueitem;

import android.content.ContentValues;
import android.text.TextUtils;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.ixvoza.vodafone360updates.database.TableColumn;
import com.ixvoza.vodafone360updates.communication.entities.dashboard.Dashboard;
import com.ixvoza.vodafone360updates.communication.entities.dashboard.DashboardBase;
import com.ixvoza.vodafone360updates.communication.entities.dashboard.DashboardDynamic;
import com.ixvoza.vodafone360updates.communication.entities.typeconverter.DashboardBaseTypeConverter;
import com.ixvoza.vodafone360updates.communication.entities.ua.DevicePropertiesTag;
import com.ixvoza.vodafone360updates.communication.entities.ua.EligibilityTag;
import com.ixvoza.vodafone360updates.communication.entities.ua.GroupTags;
import com.ixvoza.vodafone360updates.communication.entities.ua.NotInstalledTag;
import com.ixvoza.vodafone360updates.communication.entities.ua.UATag;
import com.ixvoza.vodafone360updates.utils.AppLog;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@JsonObject
public class CatalogueItem extends CatalogueItemBase {
	/**
	 * Read from the JSON key "id" and stored in the item_id column.
	 */
	@TableColumn(name = "item_id")
	@JsonField(name = "id")
	private String itemId;

	@JsonField
	private String name;

	/**
	 * Not mapped to JSON; it is set only by the long constructor or setDynamic.
	 */
	private boolean dynamic;

	@JsonField
	private String type;

	/**
	 * The column name is quoted because GROUP is an SQL keyword.
	 */
	@TableColumn(name = "`group`")
	@JsonField
	private String group;

	@JsonField
	private boolean doNotNotify;

	/**
	 * Read from the JSON "preview" key by the converter; getDashboardObject and getDisplayName
	 * cast it to Dashboard.
	 */
	@JsonField(name = "preview", typeConverter = DashboardBaseTypeConverter.class)
	private DashboardBase dashboard;

	@TableColumn(name = "subcategory_name")
	private String subCategoryName;

	@TableColumn(name = "creation_date")
	private Date creationDate;

	private boolean notified;

	private boolean viewed;

	/**
	 * Null means no dynamic failure; isDynamicFailed tests exactly this.
	 */
	private DashboardDynamic.Error dynamicFailed;

	private boolean isUserConfirmed;

	private String commandId;

	private long jobId;

	private boolean isUninstall;

	/**
	 * The JSON key is a full URI string, and the JSON mapper matches it exactly.
	 */
	@JsonField(name = "http://a42.ixvoza.com/rels/start-one/group-tags")
	protected GroupTags groupTags;

	/**
	 * Boxed, so a missing or null rank stays null instead of 0, and the mapper then leaves it out
	 * of the output.
	 */
	@JsonField
	private Integer rank;

	@JsonField
	private CatalogItemLinks links;


	public CatalogueItem() {
	}


	public CatalogueItem(String name) {
		this.name = name;
	}


	/**
	 * values must not be null, because it is read for doNotNotify and for every tag list.
	 */
	public CatalogueItem(String name, boolean dynamic, Integer rank, String itemId, String type, String subCategoryName,
	                   Date creationDate, String group, boolean viewed, boolean notified, ContentValues values) {
		this.name = name;
		this.dynamic = dynamic;
		this.rank = rank;
		this.itemId = itemId;
		this.type = type;
		this.subCategoryName = subCategoryName;
		this.creationDate = creationDate;
		this.viewed = viewed;
		this.notified = notified;
		this.group = group;
		// A missing key leaves doNotNotify at false.
		final Boolean doNotNotify = values.getAsBoolean("doNotNotify");
		if (doNotNotify != null) {
			this.doNotNotify = doNotNotify;
		}

		// A new GroupTags is always built here, so each of its three lists is set, though it may
		// be empty.
		groupTags = new GroupTags();

		// The not-installed and device-properties tags carry a third value under "application" or
		// "property"; set-tag passes null and so uses the two-argument constructor.
		groupTags.setNotInstalledTag( this.<NotInstalledTag>buildTags(values, "not-installed", "application", NotInstalledTag.class) );
		groupTags.setDevicePropertiesTag( this.<DevicePropertiesTag>buildTags(values, "device-properties", "property", DevicePropertiesTag.class) );
		groupTags.setEligibilityTag( this.<EligibilityTag>buildTags(values, "set-tag", null, EligibilityTag.class) );

	}


	/**
	 * Reads index 0, 1, 2 and so on until "<tagKey>.tag.<idx>" is missing. For example, keys
	 * set-tag.tag.0 and set-tag.tag.1 with no set-tag.tag.2 give two tags. Each tag is built by
	 * reflection, so T needs a public constructor taking (group, tag) or (group, tag, extra) as
	 * Strings. A reflection failure is logged and only that index is dropped.
	 */
	private <T extends UATag> List<T> buildTags(ContentValues values, String tagKey, String applicationKey, Class<T>  type) {
		final List<T> tagList = new ArrayList<T>();

		int idx = 0;
		String tagValue;

		do {

			// tags are stored under "<tagKey>.tag.<idx>" until the first missing index
			tagValue = values.getAsString(tagKey + ".tag." + idx);

			if ( tagValue == null) {
				break;
			}

			String tagGroup = values.getAsString(tagKey + ".group." + idx);

			Constructor constructor;

			try {

				if (applicationKey != null) {
					constructor = type.getConstructor(String.class, String.class, String.class);

					// An empty group, which writeTag stores for a missing group, is turned back
					// into null.
					tagList.add( (T) constructor.newInstance(TextUtils.isEmpty(tagGroup) ? null : tagGroup, tagValue, values.getAsString(tagKey + "." + applicationKey + "." + idx) ) ) ;
				}
				else {
					constructor = type.getConstructor(String.class, String.class);
					tagList.add( (T) constructor.newInstance(TextUtils.isEmpty(tagGroup) ? null : tagGroup, tagValue ) );
				}

			} catch (InstantiationException e) {
				AppLog.Logger.log(getClass().getSimpleName() + ": Error building tag list. ", e);
			} catch (IllegalAccessException e) {
				AppLog.Logger.log(getClass().getSimpleName() + ": Error building tag list. ", e);
			}  catch (InvocationTargetException e) {
				AppLog.Logger.log(getClass().getSimpleName() + ": Error building tag list. ", e);
			}  catch (NoSuchMethodException e) {
				AppLog.Logger.log(getClass().getSimpleName() + ": Error building tag list. ", e);
			}

			// The index moves on even after a failed build, so one bad entry cannot stop the loop
			// early.
			idx++;

		} while (tagValue != null);

		return tagList;

	}

	public ContentValues toContentValues() {
		ContentValues values = new ContentValues();
		// Always stored, so the constructor's getAsBoolean finds a value for any bag produced
		// here.
		values.put("doNotNotify", doNotNotify);

		if (groupTags != null) {
			if (groupTags.getNotInstalledTag() != null) {

				String applicationName;
				// Counts only the tags that are kept. For example, tags A (application "x"), B (no
				// application, on an item that is not an ApplicationCatalogueItem) and C
				// (application "y") are stored at indexes 0 and 1, for A and C.
				int written = 0;

				for (int j = 0; j < groupTags.getNotInstalledTag().size(); j ++) {

					NotInstalledTag tag = groupTags.getNotInstalledTag().get(j);

					if (TextUtils.isEmpty(tag.getApplication()) && (!(this instanceof ApplicationCatalogueItem) || TextUtils.isEmpty(((ApplicationCatalogueItem) this).getPackageName())) ) {
						continue;// tags without an application name are skipped unless the item has a package name
					}

					// Written tags take consecutive indexes, because the reader stops at the
					// first missing index.
					writeTag(values, tag, written, "not-installed");

					applicationName = tag.getApplication();

					if (TextUtils.isEmpty(applicationName)) {
						applicationName = ((ApplicationCatalogueItem) this).getPackageName();// without an application name in the tag the item's package name is used
					}

					values.put("not-installed.application." + written, applicationName);
					written++;

				}
			}

			// Device-property tags use the list index directly and add the property under
			// "device-properties.property.<j>", which buildTags reads through its "property" key.
			if (groupTags.getDevicePropertiesTag() != null) {
				for (int j = 0; j < groupTags.getDevicePropertiesTag().size(); j ++) {
					writeTag(values, groupTags.getDevicePropertiesTag().get(j), j, "device-properties");
					values.put("device-properties.property." + j, groupTags.getDevicePropertiesTag().get(j).getProperty());
				}
			}

			// Eligibility tags store only the group and tag, matching the two-argument read in
			// buildTags.
			if (groupTags.getEligibilityTag() != null) {
				for (int j = 0; j < groupTags.getEligibilityTag().size(); j ++) {
					writeTag(values, groupTags.getEligibilityTag().get(j), j, "set-tag");
				}
			}
		}

		return values;
	}

	/**
	 * A null or empty group is written as "" so the group key exists at every stored index;
	 * buildTags maps "" back to null.
	 */
	private void writeTag(ContentValues contentValues, UATag tag, int idx, String tagKey) {

		if (TextUtils.isEmpty(tag.getGroup())) {
			contentValues.put(tagKey + ".group." + idx, "");
		}
		else {
			contentValues.put(tagKey + ".group." + idx, tag.getGroup());
		}

		contentValues.put(tagKey + ".tag." + idx, tag.getTag());
	}

	public CatalogItemLinks getLinks() {
		return links;
	}


	public void setLinks(CatalogItemLinks links) {
		this.links = links;
	}


	public String getItemId() {
		return itemId;
	}


	public void setItemId(String itemId) {
		this.itemId = itemId;
	}


	public String getName() {
		return name;
	}


	public void setName(String name) {
		this.name = name;
	}


	public boolean isDynamic() {
		return dynamic;
	}


	public void setDynamic(boolean dynamic) {
		this.dynamic = dynamic;
	}


	public String getType() {
		return type;
	}


	public void setType(String type) {
		this.type = type;
	}


	public String getGroup() {
		return group;
	}


	public void setGroup(String group) {
		this.group = group;
	}


	public DashboardBase getDashboard() {
		return dashboard;
	}


	public void setDashboard(DashboardBase dashboard) {
		this.dashboard = dashboard;
	}


	public Dashboard getDashboardObject() {
		return (Dashboard) dashboard;
	}


	public String getSubCategoryName() {
		return subCategoryName;
	}


	public void setSubCategoryName(String subCatToset) {
		subCategoryName = subCatToset;
	}


	public Integer getRank() {
		return rank;
	}


	public void setRank(Integer rank) {
		this.rank = rank;
	}


	public boolean isNotified() {
		return notified;
	}


	public void setNotified(boolean notified) {
		this.notified = notified;
	}


	public boolean isDoNotNotify() {
		return doNotNotify;
	}


	public void setDoNotNotify(boolean doNotNotify) {
		this.doNotNotify = doNotNotify;
	}


	public boolean isViewed() {
		return viewed;
	}


	/**
	 * In this class position is ignored, and an item counts as new until it is viewed.
	 */
	public boolean isNew(int position) {
		return !viewed;
	}


	/**
	 * Passes field for an ApplicationCatalogueItem and position otherwise; here the argument is
	 * ignored, so the choice only changes the result in a subclass that overrides isNew(int).
	 */
	public boolean isNew(int field, int position) {
		return isNew(this instanceof ApplicationCatalogueItem ? field : position);
	}


	public boolean isValid() {
		return true;
	}


	public void setViewed(boolean viewed) {
		this.viewed = viewed;
	}


	public Date getCreationDate() {
		return creationDate;
	}


	public boolean isUserConfirmed() {
		return isUserConfirmed;
	}


	public void setUserConfirmed(boolean isUserConfirmed) {
		this.isUserConfirmed = isUserConfirmed;
	}


	public String getCommandId() {
		return commandId;
	}


	public void setCommandId(String commandId) {
		this.commandId = commandId;
	}


	public boolean isUninstall() {
		return isUninstall;
	}


	public void setUninstall(boolean isUninstall) {
		this.isUninstall = isUninstall;
	}


	public long getJobId() {
		return jobId;
	}


	public void setJobId(long jobID) {
		jobId = jobID;
	}


	/**
	 * All four conditions must hold: not viewed, not yet notified, a dashboard that is visible,
	 * and a class other than exactly InvalidCatalogItem.
	 */
	public boolean isValidToNotify() {
		return !isViewed() && !isNotified()
				&& dashboard != null && getDashboardObject().isVisible()
				&& getClass() != InvalidCatalogItem.class;
	}


	/**
	 * Null when there is no dashboard; otherwise the dashboard is cast to Dashboard to read its
	 * name.
	 */
	public String getDisplayName() {
		return dashboard != null ? ((Dashboard) dashboard).getDisplayName() : null;
	}


	public boolean isUrgent() {
		return false;
	}


	public String getItemNotificationType() {
		return null;
	}


	/**
	 * Any two CatalogueItems, of any subclass, are equal when their names match, and two items
	 * with null names are equal; other fields are not compared.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o instanceof CatalogueItem){
			CatalogueItem lhs = (CatalogueItem) o;
			if (name != null) {
				return name.equals(lhs.name);
			}
			return lhs.name == null;
		}
		return false;

	}


	/**
	 * Uses the name alone, matching equals; a null name hashes to 0.
	 */
	@Override
	public int hashCode() {
		return name != null ? name.hashCode() : 0;
	}


	/**
	 * Returns 0 when there is no dashboard or layout id. Every DashboardDynamic shares the hash of
	 * "dynamic" whatever its layout id, and other dashboards use the hash of their layout id.
	 */
	public int getViewType() {
		if (dashboard != null && dashboard.getLayoutId() != null) {
			if (dashboard instanceof DashboardDynamic) {
				return "dynamic".hashCode();
			}
			return dashboard.getLayoutId().hashCode();
		}
		return 0;
	}


	/**
	 * True only when links exist and contain a dynamic link.
	 */
	public boolean hasDynamicVersion() {
		return getLinks() != null && getLinks().getDynamic() != null;
	}


	public boolean isDynamicFailed() {
		return dynamicFailed != null;
	}


	public DashboardDynamic.Error getDynamicFailed() {
		return dynamicFailed;
	}


	public void setDynamicFailed(DashboardDynamic.Error status) {
		dynamicFailed = status;
	}


	/**
	 * True in three cases: a non-dynamic item that has a dynamic link; a dynamic item whose self
	 * link reports it has expired; or an item whose dashboard is currently a DashboardDynamic.
	 */
	public boolean isDynamicExpired() {
		return (!isDynamic() && hasDynamicVersion())
				|| (isDynamic() && getLinks() != null && getLinks().getSelf() != null && getLinks().getSelf().isExpired())
				||  getDashboard() instanceof DashboardDynamic;
	}

	public GroupTags getGroupTags() {
		return groupTags;
	}

	public void setGroupTags(GroupTags groupTags) {
		this.groupTags = groupTags;
	}

	@Override
	public String toString() {
		return "CatalogueItem{" +
				"links=" + links +
				", itemId='" + itemId + '\'' +
				", name='" + name + '\'' +
				", dynamic=" + dynamic +
				", type='" + type + '\'' +
				", group='" + group + '\'' +
				", rank=" + rank +
				", doNotNotify=" + doNotNotify +
				", dashboard=" + dashboard +
				", subCategoryName='" + subCategoryName + '\'' +
				", creationDate=" + creationDate +
				", notified=" + notified +
				", viewed=" + viewed +
				", dynamicFailed=" + dynamicFailed +
				", isUserConfirmed=" + isUserConfirmed +
				", commandId='" + commandId + '\'' +
				", jobId=" + jobId +
				", isUninstall=" + isUninstall +
				", groupTags=" + groupTags +
				'}';
	}

}
