package com.apptimize;

abstract class DebugFlags extends Settings {
}
