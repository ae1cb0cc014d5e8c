/* Stand-in for Niagara (written for this project): annotations kept for source compatibility only. */
package javax.baja.nre.annotations;

import java.lang.annotation.*;

@Retention(RetentionPolicy.RUNTIME)
@Target({})
public @interface Range
{
  String value();
  /** Integer.MIN_VALUE: the next ordinal after the previous range. */
  int ordinal() default Integer.MIN_VALUE;
}
