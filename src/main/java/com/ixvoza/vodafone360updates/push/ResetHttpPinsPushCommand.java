/*
 * Push command of type hpkp-reset that carries only the base id and type. When executed, it hands
 * itself to HttpPinResetHandler with the application context.
 */
package com.ixvoza.vodafone360updates.push;

import android.content.ContentValues;
import android.content.Context;

import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.ixvoza.vodafone360updates.utils.HttpPinResetHandler;

import java.io.Serializable;

@JsonObject
public class ResetHttpPinsPushCommand extends PushCommand implements Serializable{
    @Override
    public String getTypeName() {
        return "hpkp-reset";
    }

    @Override
    public void execute(Context context) {
        HttpPinResetHandler.handle(context.getApplicationContext(), this);
    }

    /**
     * Only type and command id go into the row, since this command has no app-specific fields.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("type", this.getTypeName());
        values.put("command_id", this.getCommandId());
        return values;
    }
}
