package com.apptimize;

// Told of each new config before it is applied: load starts the work and runs next when done,
// loadBitmaps runs next once the config's images are ready.
public interface Subscriber {
    void load(BaseEvent config, BaseTask next);

    void loadBitmaps(BaseEvent config, BaseTask next);
}
