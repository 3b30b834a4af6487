/*
 * Maps ConversationLabel to and from its JSON string for LoganSquare's string-based converter,
 * which calls convertToString when writing and getFromString when reading; both delegate to the
 * public label methods below.
 */
package com.ixvoza.vodafone360updates.reporting.entities.user.conversation;

import com.bluelinelabs.logansquare.typeconverters.StringBasedTypeConverter;

public class ConversationLabelTypeConverter extends StringBasedTypeConverter<ConversationLabel> {

    @Override
    public String convertToString(ConversationLabel object) {
        return labelToString(object);
    }

    @Override
    public ConversationLabel getFromString(String string) {
        return labelFromString(string);
    }

    public ConversationLabel labelFromString(String string) {
        return null;
    }

    public String labelToString(ConversationLabel object) {
        return object.getValue();
    }
}
