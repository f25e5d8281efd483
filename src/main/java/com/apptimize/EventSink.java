package com.apptimize;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

// Debug output of the enrolled events: each id with its description.
public class EventSink {
    static final String TAG = EventSink.class.getSimpleName();

    public void dispatch(Collection<Long> ids, List items) {
        Iterator<?> item = items.iterator();
        for (Long id : ids) {
            Logger.debug(TAG, id + " " + (item.hasNext() ? item.next() : null));
        }
    }
}
