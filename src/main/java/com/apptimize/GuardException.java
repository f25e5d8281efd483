/*
 * An unchecked exception with only a message, so throwers need not declare it.
 */
package com.apptimize;

public class GuardException extends RuntimeException {
    public GuardException(String message) {
        super(message);
    }
}
