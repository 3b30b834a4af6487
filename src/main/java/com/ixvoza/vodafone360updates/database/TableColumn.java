/*
 * Runtime-retained marker for fields that carries a column name, which reflection-based code can
 * read from the field.
 */
package com.ixvoza.vodafone360updates.database;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface TableColumn {
    String name();
}
