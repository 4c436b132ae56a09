package com.bratetra.bratetra.db;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Use for entity classes to mark table names.
 * It will apply custom table name instead of original entity name.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface TableName {
    /**
     * Custom table name; the empty default lets the annotation be written without a value.
     */
    String value() default "";
}
