package com.apptimize;

import java.util.Map;

// Picks entries of a ValueMap.
interface EntryFilter {
    boolean accept(Map.Entry<String, Object> entry);
}
