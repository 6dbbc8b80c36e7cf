package com.lanlavo.springdoc.openapi.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a REST call of the published open API; sort orders it in the API document.
 */
@Target({ElementType.METHOD, ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface PublicOpenApi {

    // Position in the API document; calls left at 0 tie with each other.
    int sort() default 0;
}
