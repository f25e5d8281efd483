package com.apptimize;

// Marker parameter type of UriLoadTracker's constructor.
final class LoaderAccess {
}
