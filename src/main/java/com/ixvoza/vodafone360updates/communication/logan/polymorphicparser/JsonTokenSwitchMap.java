/*
 * Builds a table once, at class load, indexed by JsonToken ordinal. It gives each listed token a
 * fixed code from 1 to 13, so callers can branch on int codes that do not depend on the enum's
 * declaration order. Tokens that are not listed keep the code 0. Each assignment has its own
 * catch, so a constant missing from the Jackson library at runtime skips only that one entry, and
 * its slot keeps 0.
 */
package com.ixvoza.vodafone360updates.communication.logan.polymorphicparser;

import com.fasterxml.jackson.core.JsonToken;

class JsonTokenSwitchMap {
  /**
   * Sized to the number of JsonToken constants, so every token's ordinal is a valid index; look up
   * a code with tokenOrdinals[token.ordinal()].
   */
  static final int[] tokenOrdinals;
  static {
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
      tokenOrdinals[JsonToken.START_ARRAY.ordinal()] = 3;
    } catch (NoSuchFieldError e) {
    }
    try {
      tokenOrdinals[JsonToken.END_OBJECT.ordinal()] = 4;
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
      tokenOrdinals[JsonToken.VALUE_STRING.ordinal()] = 7;
    } catch (NoSuchFieldError e) {
    }
    try {
      tokenOrdinals[JsonToken.VALUE_EMBEDDED_OBJECT.ordinal()] = 8;
    } catch (NoSuchFieldError e) {
    }
    try {
      tokenOrdinals[JsonToken.VALUE_NUMBER_INT.ordinal()] = 9;
    } catch (NoSuchFieldError e) {
    }
    try {
      // Here floats get 10, right after integers at 9.
      tokenOrdinals[JsonToken.VALUE_NUMBER_FLOAT.ordinal()] = 10;
    } catch (NoSuchFieldError e) {
    }
    try {
      tokenOrdinals[JsonToken.VALUE_TRUE.ordinal()] = 11;
    } catch (NoSuchFieldError e) {
    }
    try {
      tokenOrdinals[JsonToken.VALUE_FALSE.ordinal()] = 12;
    } catch (NoSuchFieldError e) {
    }
    try {
      // VALUE_NULL gets the highest code, 13.
      tokenOrdinals[JsonToken.VALUE_NULL.ordinal()] = 13;
    } catch (NoSuchFieldError e) {
    }
  }
}
