/* Stand-in for Niagara (written for this project): annotations kept for source compatibility only. */
package javax.baja.nre.annotations;

import java.lang.annotation.*;

@Retention(RetentionPolicy.SOURCE)
@Target(ElementType.TYPE)
public @interface NiagaraProperties { NiagaraProperty[] value(); }
