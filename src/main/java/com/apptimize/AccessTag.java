package com.apptimize;

// Marker of the decompiled synthetic constructor.
final class AccessTag {
}
