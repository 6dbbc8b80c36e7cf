package com.lanlavo.commons.annotations;

import com.lanlavo.commons.enums.MenuCodeEnum;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A REST call that only a signed-in caller may make.
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface AuthCheck {

    /**
     * This has no default, so every use of the annotation must name a menu.
     */
    MenuCodeEnum menuCode();
}
