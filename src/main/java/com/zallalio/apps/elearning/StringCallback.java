package com.zallalio.apps.elearning;

/**
 * Delivers a single String result back to the caller.
 */
public interface StringCallback {
    void onResult(String value);
}
