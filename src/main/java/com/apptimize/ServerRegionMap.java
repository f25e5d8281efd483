/*
 * Maps a ServerRegion ordinal to a fixed case number: 1 for DEFAULT, 2 for EUCS, and 0 for any
 * other ordinal.
 */
package com.apptimize;

class ServerRegionMap {

    // Switch case numbers for ApptimizeOptions.ServerRegion, indexed by ordinal.
    static final int[] regionOrdinals;

    static {
        regionOrdinals = new int[ApptimizeOptions.ServerRegion.values().length];

        // Each entry is set in its own try, so a missing constant only leaves its slot unset.
        try {
            regionOrdinals[ApptimizeOptions.ServerRegion.DEFAULT.ordinal()] = 1;

        } catch (NoSuchFieldError e) {}

        try {
            regionOrdinals[ApptimizeOptions.ServerRegion.EUCS.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
    }
}
