package com.apptimize;

// Marker parameter type that selects JsonWrapper's package-access constructor.
final class AccessTag {
}
