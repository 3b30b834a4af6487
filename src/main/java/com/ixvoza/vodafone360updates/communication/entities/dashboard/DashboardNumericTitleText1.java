/*
 * Dashboard card of layout "numerictitletext1" that adds two ItemValue objects, itemValue and
 * dateValue, to the base Dashboard fields. It is filled either from JSON through LoganSquare,
 * using the empty constructor and the setters, or from a flat ContentValues row. toContentValues
 * writes that row and the ContentValues constructor reads it back. Each ItemValue is flattened
 * into four keys: "<field>.unit", "<field>.displayText", "<field>.label" and "<field>.value".
 */
package com.ixvoza.vodafone360updates.communication.entities.dashboard;

import android.content.ContentValues;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.ixvoza.vodafone360updates.communication.entities.dashboard.items.ItemValue;
import com.ixvoza.vodafone360updates.gui.view.dashboard.IconNumericOneViewHolder;

@JsonObject
public class DashboardNumericTitleText1 extends Dashboard {

    public static final String LAYOUT_ID = "numerictitletext1";

    @JsonField(name = "itemValue")
    private ItemValue itemValue;

    @JsonField(name = "dateValue")
    private ItemValue dateValue;

    /**
     * Required for JSON deserialization
     */
    public DashboardNumericTitleText1() {
    }

    /**
     * Rebuilds the entity from the flat keys that toContentValues writes. Each ItemValue object
     * is created only when its keys are present, else it stays null. Each field goes through
     * String.valueOf, so any stored type becomes a String.
     */
    public DashboardNumericTitleText1(ContentValues values) {
        // Base fields are read from the same ContentValues before this class reads its own keys.
        super(values);

        // Only the ".unit" key is tested. toContentValues always writes all four keys of an object
        // together, so a row it produced holds either all of them or none.
        if (values.containsKey("itemValue.unit")) {
            itemValue = new ItemValue();
            itemValue.setUnit(String.valueOf(values.get("itemValue.unit")));
            itemValue.setDisplayText(String.valueOf(values.get("itemValue.displayText")));
            itemValue.setLabel(String.valueOf(values.get("itemValue.label")));
            itemValue.setValue(String.valueOf(values.get("itemValue.value")));
        }

        if (values.containsKey("dateValue.unit")) {
            dateValue = new ItemValue();
            dateValue.setUnit(String.valueOf(values.get("dateValue.unit")));
            dateValue.setDisplayText(String.valueOf(values.get("dateValue.displayText")));
            dateValue.setLabel(String.valueOf(values.get("dateValue.label")));
            dateValue.setValue(String.valueOf(values.get("dateValue.value")));
        }
    }

    @Override
    public String getLayoutId() {
        return LAYOUT_ID;
    }

    @Override
    public Class getViewHolderClass() {
        return IconNumericOneViewHolder.class;
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues values = super.toContentValues();
        if (itemValue != null) {
            // Null parts are stored as "" so that every key exists. Read back, such a part becomes
            // "" rather than null. For example, an itemValue with unit null and value "5" is
            // stored as unit "" and value "5", and it rebuilds with unit "".
            values.put("itemValue.unit", itemValue.getUnit() != null ? itemValue.getUnit() : "");
            values.put("itemValue.displayText", itemValue.getDisplayText() != null ? itemValue.getDisplayText() : "");
            values.put("itemValue.label", itemValue.getLabel() != null ? itemValue.getLabel() : "");
            values.put("itemValue.value", itemValue.getValue() != null ? itemValue.getValue() : "");
        }

        // A null dateValue writes no keys at all, which is what makes the constructor leave it
        // null on reload.
        if (dateValue != null) {
            values.put("dateValue.unit", dateValue.getUnit() != null ? dateValue.getUnit() : "");
            values.put("dateValue.displayText", dateValue.getDisplayText() != null ? dateValue.getDisplayText() : "");
            values.put("dateValue.label", dateValue.getLabel() != null ? dateValue.getLabel() : "");
            values.put("dateValue.value", dateValue.getValue() != null ? dateValue.getValue() : "");
        }
        return values;
    }

    public ItemValue getItemValue() {
        return itemValue;
    }

    public void setItemValue(ItemValue itemValue) {
        this.itemValue = itemValue;
    }

    public ItemValue getDateValue() {
        return dateValue;
    }

    public void setDateValue(ItemValue dateValue) {
        this.dateValue = dateValue;
    }

    @Override
    public String toString() {
        // The Dashboard's own toString is appended right after dateValue, inside the braces.
        return "DashboardNumericTitleText1{" +
                "itemValue=" + itemValue +
                ", dateValue=" + dateValue + super.toString() +
                '}';
    }
}
