package com.apptimize;

/**
 * A screenshot could not be encoded for upload; the upload is retried.
 */
class UploadException extends Exception {
    UploadException(Throwable cause) {
        super(cause);
    }
}
