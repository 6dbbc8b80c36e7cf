/*
 * Bean Validation constraint for String fields and parameters; the nested Validator reads min and
 * max once in initialize, and isValid then accepts null or blank text and otherwise needs a long
 * within min and max inclusive.
 */
package com.lanlavo.commons.annotations;

import jakarta.validation.Constraint;
import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;
import jakarta.validation.Payload;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A text that, when not blank, is a whole number between min and max.
 */
@Target({ElementType.FIELD, ElementType.PARAMETER})
@Retention(RetentionPolicy.RUNTIME)
@Constraint(validatedBy = LongString.Validator.class)
public @interface LongString {

    long min() default 0;

    long max() default Long.MAX_VALUE;

    String message() default "Argument [{0}] illegal.";

    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};

    class Validator implements ConstraintValidator<LongString, String> {

        private long min;

        private long max;

        @Override
        public void initialize(LongString annotation) {
            min = annotation.min();
            max = annotation.max();
        }

        @Override
        public boolean isValid(String value, ConstraintValidatorContext context) {
            // Null or blank text passes; requiring a value is left to other constraints.
            if (value == null || value.trim().isEmpty()) {
                return true;
            }
            try {
                // The text is trimmed before parsing, so " 42 " passes with the defaults, while
                // "4.2", "abc" or a value beyond the long range throws and fails.
                long number = Long.parseLong(value.trim());
                return number >= min && number <= max;
            } catch (NumberFormatException e) {
                return false;
            }
        }
    }
}
