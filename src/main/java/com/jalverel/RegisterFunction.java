/*
 * Runtime-retained marker for classes carrying a functionName, which the --function option's help
 * text says can replace --class.
 */
package com.jalverel;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface RegisterFunction {
  String functionName() default "";
}
