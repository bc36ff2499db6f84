/*
 * Member-less marker annotation that the compiler accepts only on methods.
 */
package com.taltavik.agent.android.instrumentation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
public @interface SkipTrace {}
