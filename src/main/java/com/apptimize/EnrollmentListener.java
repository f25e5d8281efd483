package com.apptimize;

// Hears the variants the user enters and leaves.
interface EnrollmentListener {
    void onEnrolled(ActionRecord record);

    void onUnenrolled(ActionRecord record, Apptimize.UnenrollmentReason reason);
}
