package com.apptimize;

public interface ValueProvider {
    /**
     * Get the evaluation context from the ValueProvider.
     * @return An EvaluationContext object.
     */
    EvaluationContext get();
}
