/*
 * Plain stand-in for the gantt/graphics library, which no registry serves.
 * Written from its callers in this tree; holds only the members they use.
 */
package ilog.views.util.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** Marks code whose compiler warnings are expected. */
@Retention(RetentionPolicy.SOURCE)
public @interface NoWarning
{
  String[] value() default {};
}
