/*
 * Runtime-retained field marker that doRegisterPatterns finds by reflection over a class, its
 * superclasses and interfaces.
 */
package com.jalverel;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface RegisterPattern {
}
