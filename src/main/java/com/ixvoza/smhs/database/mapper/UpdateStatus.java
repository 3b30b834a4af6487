package com.ixvoza.smhs.database.mapper;

/**
 * {@link Enum} represents the status of the {@link UpdateTask} in its internal data population.
 * Help to implement the logic which depends on the status of the {@link UpdateTask}
 */
public enum UpdateStatus {
    /**
     * The ordinal order matters: UpdateTask compares ordinals, so ERROR must stay first and the
     * others keep their order.
     */
    ERROR,
    READY,
    DATA_PROCESSING_COMPLETED,
    DATABASE_UPDATED;
}
