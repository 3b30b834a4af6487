/*
 * Choice a user makes on a poll, which Poll.getAnswer maps to one answer.
 */
package com.ixvoza.homedoc.config;

public enum VoteChoice {
    YES,
    NO,
    CANCEL;
}
