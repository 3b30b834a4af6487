package com.ixvoza.lib.sec.storage.sql;

/**
 * Identifies the columns in the DB.
 */
enum LogColumn { _id, TIMESTAMP, PAYLOAD, USER }
