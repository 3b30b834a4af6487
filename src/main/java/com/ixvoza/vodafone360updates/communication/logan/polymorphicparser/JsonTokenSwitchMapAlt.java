/*
 * Builds a table like JsonTokenSwitchMap, indexed by JsonToken ordinal, with the codes 1 to 13 and
 * 0 for tokens that are not listed. The numbering is different, though: END_OBJECT is 3 here but 4
 * there, and VALUE_STRING is 9 here but 7 there. Codes from one table must therefore never be
 * matched against cases written for the other. Each entry is guarded on its own against a
 * NoSuchFieldError.
 */
package com.ixvoza.vodafone360updates.communication.logan.polymorphicparser;

import com.fasterxml.jackson.core.JsonToken;

class JsonTokenSwitchMapAlt {
  static final int[] tokenOrdinals;
  static {
    // One slot per JsonToken constant; slots not assigned below stay 0.
    tokenOrdinals = new int[JsonToken.values().length];
    try {
      tokenOrdinals[JsonToken.NOT_AVAILABLE.ordinal()] = 1;
    } catch (NoSuchFieldError e) {
    }
    try {
      tokenOrdinals[JsonToken.START_OBJECT.ordinal()] = 2;
    } catch (NoSuchFieldError e) {
    }
    try {
      // END_OBJECT directly follows START_OBJECT in this table's ordering, whereas the other table
      // puts START_ARRAY between them.
      tokenOrdinals[JsonToken.END_OBJECT.ordinal()] = 3;
    } catch (NoSuchFieldError e) {
    }
    try {
      tokenOrdinals[JsonToken.START_ARRAY.ordinal()] = 4;
    } catch (NoSuchFieldError e) {
    }
    try {
      tokenOrdinals[JsonToken.END_ARRAY.ordinal()] = 5;
    } catch (NoSuchFieldError e) {
    }
    try {
      tokenOrdinals[JsonToken.FIELD_NAME.ordinal()] = 6;
    } catch (NoSuchFieldError e) {
    }
    try {
      tokenOrdinals[JsonToken.VALUE_NUMBER_INT.ordinal()] = 7;
    } catch (NoSuchFieldError e) {
    }
    try {
      tokenOrdinals[JsonToken.VALUE_NUMBER_FLOAT.ordinal()] = 8;
    } catch (NoSuchFieldError e) {
    }
    try {
      tokenOrdinals[JsonToken.VALUE_STRING.ordinal()] = 9;
    } catch (NoSuchFieldError e) {
    }
    try {
      tokenOrdinals[JsonToken.VALUE_TRUE.ordinal()] = 10;
    } catch (NoSuchFieldError e) {
    }
    try {
      tokenOrdinals[JsonToken.VALUE_FALSE.ordinal()] = 11;
    } catch (NoSuchFieldError e) {
    }
    try {
      // VALUE_EMBEDDED_OBJECT is 12 here but 8 in the other table.
      tokenOrdinals[JsonToken.VALUE_EMBEDDED_OBJECT.ordinal()] = 12;
    } catch (NoSuchFieldError e) {
    }
    try {
      tokenOrdinals[JsonToken.VALUE_NULL.ordinal()] = 13;
    } catch (NoSuchFieldError e) {
    }
  }
}
