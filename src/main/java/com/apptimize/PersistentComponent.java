package com.apptimize;

/**
 * A component whose state is saved by a {@link PersistentStore} and kept in step with other processes.
 */
public interface PersistentComponent {
    // checksum of the state, compared with peers
    long computeChecksum();

    // loads the saved state
    void load();

    // asks for the state to be saved
    void onPause();

    // called after a save
    void onSaved();
}
