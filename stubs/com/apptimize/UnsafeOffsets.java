package com.apptimize;

/**
 * Stand-in for the field offsets the native hook library is given (not rebuilt here; all zero).
 */
class UnsafeOffsets {
    long offset1;
    long offset2;
    long offset3;
    long offset4;
    long offset5;
}
