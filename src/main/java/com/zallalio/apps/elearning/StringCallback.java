package com.zallalio.apps.elearning;

public interface StringCallback {
    public abstract void onResult(String value);
}
