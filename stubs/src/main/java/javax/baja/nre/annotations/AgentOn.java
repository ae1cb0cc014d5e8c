/* Stand-in for Niagara (written for this project): annotations kept for source compatibility only. */
package javax.baja.nre.annotations;

import java.lang.annotation.*;

/** Agent registration: the stand-in registry reads types() to find agents on a type. */
@Retention(RetentionPolicy.RUNTIME)
@Target({})
public @interface AgentOn
{
  enum Preference { PREFERRED, NONE }
  String[] types() default {};
  String requiredPermissions() default "";
  Preference defaultAgent() default Preference.NONE;
}
