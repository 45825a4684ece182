package com.ralmevex.android.domain.validator;

/**
 * The message of a field that failed validation.
 */
public class FieldMessage {

    private final String message;

    public FieldMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
