package com.apptimize;

// Decompiler access tag for UriLoadTracker's constructor.
final class LoaderAccess {
}
