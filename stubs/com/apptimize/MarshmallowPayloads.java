package com.apptimize;

/**
 * Stand-in for the native hook library's per-ABI payloads (Marshmallow); the native engine is not rebuilt,
 * so every payload is absent, as in EnginePayloads.
 */
class MarshmallowPayloads extends EnginePayloads {
}
