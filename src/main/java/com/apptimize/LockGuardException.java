/*
 * GuardException subtype that carries only a message.
 */
package com.apptimize;

public class LockGuardException extends GuardException {
    public LockGuardException(String message) {
        super(message);
    }
}
