package com.apptimize;

/**
 * Stand-in for the native hook library's per-ABI payloads of every Android version; the native engine is not rebuilt,
 * so every payload is absent ("" is skipped by RuntimeHooks).
 */
class EnginePayloads {
    static String x86Payload() {
        return "";
    }

    static String armPayload() {
        return "";
    }

    static String x86_64Payload() {
        return "";
    }

    static String arm64Payload() {
        return "";
    }
}
