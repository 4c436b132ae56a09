package com.bratetra.bratetra.db;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks that field is reference to one to many relation in another entity.
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ColumnChild {
    /**
     * @return name of a field in child entity that refers to parent key.
     */
    String foreignKey();

    /**
     * @return parent entity field name which preserves value for child.
     */
    String parentKey() default "id";
}
