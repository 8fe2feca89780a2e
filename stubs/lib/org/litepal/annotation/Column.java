/*
 * Replacement of LitePal's org.litepal.annotation.Column (not served): marks how a model field is
 * stored by crud.DataSupport (left out, its column default, a unique column).
 */
package org.litepal.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Lacks LitePal's nullable element; no column here is NOT NULL.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {

    /** The field has no column. */
    boolean ignore() default false;

    /** SQL default of the column, used when a row is inserted without a value for it. */
    String defaultValue() default "";

    boolean unique() default false;
}
