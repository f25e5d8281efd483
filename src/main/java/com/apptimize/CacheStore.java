/*
 * Holds only a mutable static counter, sectionCount, which starts at 1.
 */
package com.apptimize;

class CacheStore {
    static int sectionCount = 1;
}
