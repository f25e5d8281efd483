/*
 * An unchecked exception carrying only a message, so callers need not declare it.
 */
package com.apptimize;

public class ValidationException extends RuntimeException {
    public ValidationException(String message) {
        super(message);
    }
}
