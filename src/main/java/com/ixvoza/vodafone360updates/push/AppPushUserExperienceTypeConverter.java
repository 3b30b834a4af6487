/*
 * Converts the user-experience JSON string to a PushUserAction with fromValue, and back with
 * getValue. It is typed on Object, so both directions cast, and only PushUserAction values may be
 * passed in for writing.
 */
package com.ixvoza.vodafone360updates.push;

import com.bluelinelabs.logansquare.typeconverters.StringBasedTypeConverter;

import java.io.Serializable;

public class AppPushUserExperienceTypeConverter extends StringBasedTypeConverter<Object> implements Serializable {

    @Override
    public String convertToString(Object object) {
        return formatUserExperience((PushUserAction) object);
    }

    @Override
    public Object getFromString(String string) {
        return parseUserExperience(string);
    }

    public PushUserAction parseUserExperience(String userExperience) {
        return PushUserAction.fromValue(userExperience);
    }

    public String formatUserExperience(PushUserAction userExperience) {
        return userExperience.getValue();
    }
}
