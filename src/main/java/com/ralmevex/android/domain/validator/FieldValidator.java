package com.ralmevex.android.domain.validator;

/**
 * Field validator.
 *
 */
public interface FieldValidator {

    /**
     * Validate the value and get the error message.
     * @param value value that needs to be validated.
     * @return error message if fails to validate otherwise {@code null}.
     */
    String validate(String value);
}
