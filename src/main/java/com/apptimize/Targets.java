package com.apptimize;

// Where EventDispatcher posts a task.
enum Targets {
    CALLBACK
}
