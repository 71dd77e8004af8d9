package ru.pelraro.util.log;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Tag, level and category of the log that {@link Log#getLog(Class)} makes for the annotated class.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface LogConfig {
    String logTag();

    /**
     * Without it, every level from V up is logged.
     */
    Level logLevel() default Level.V;

    /**
     * Empty means the tag alone; otherwise the tag is "category/tag".
     */
    String logCategory() default "";
}
