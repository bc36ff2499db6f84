package com.taltavik.agent.android.instrumentation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 * WrapReturn is used to annotate methods.
 */
@Target(ElementType.METHOD)
public @interface WrapReturn {
    /**
     * Methods annotated with WrapReturn are identified by the class, method name and descriptor
     * given here.
     */
    String className();

    String methodName();

    String methodDesc();
}
