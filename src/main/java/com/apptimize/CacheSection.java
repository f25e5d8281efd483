/*
 * An empty class with no state or behavior of its own.
 */
package com.apptimize;

class CacheSection {
}
