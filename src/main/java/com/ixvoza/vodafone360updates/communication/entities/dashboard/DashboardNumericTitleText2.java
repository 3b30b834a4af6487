/*
 * Dashboard card of layout "numerictitletext2" that adds one ItemValue, dateValue, to the base
 * fields. It is built from JSON through the empty constructor and setter, or from a ContentValues
 * row whose "dateValue.label" and "dateValue.value" keys toContentValues writes. Only label and
 * value survive that row; unit and displayText are not stored.
 */
package com.ixvoza.vodafone360updates.communication.entities.dashboard;

import android.content.ContentValues;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.ixvoza.vodafone360updates.communication.entities.dashboard.items.ItemValue;
import com.ixvoza.vodafone360updates.gui.view.dashboard.IconNumericTwoViewHolder;

@JsonObject
public class DashboardNumericTitleText2 extends Dashboard {
    public static final String LAYOUT_ID = "numerictitletext2";

    @JsonField(name = "dateValue")
    private ItemValue dateValue;

    /**
     * Required for JSON deserialization
     */
    public DashboardNumericTitleText2() {
    }

    public DashboardNumericTitleText2(ContentValues values) {
        super(values);

        // dateValue is created here even when the row has no dateValue keys. In that case
        // ContentValues.getAsString returns null for both keys, so label and value are both null.
        dateValue = new ItemValue();
        dateValue.setLabel(values.getAsString("dateValue.label"));
        dateValue.setValue(values.getAsString("dateValue.value"));
    }

    @Override
    public String getLayoutId() {
        return LAYOUT_ID;
    }

    @Override
    public Class getViewHolderClass() {
        return IconNumericTwoViewHolder.class;
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues values = super.toContentValues();
        if (dateValue != null) {
            // A null label or value is stored as a null entry rather than as "".
            values.put("dateValue.label", dateValue.getLabel());
            values.put("dateValue.value", dateValue.getValue());
        }
        return values;
    }

    public ItemValue getDateValue() {
        return dateValue;
    }

    public void setDateValue(ItemValue dateValue) {
        this.dateValue = dateValue;
    }

    @Override
    public String toString() {
        return "DashboardNumericTitleText2{" +
                "dateValue=" + dateValue +
                '}';
    }
}
