/*
 * Pairs a range id with a range end as two mutable strings. Equality compares both fields, but the
 * hash uses the id alone.
 */
package com.zallalio.apps.elearning.model;

import java.util.Objects;

public class IdRange {


    private String rangeId;

    private String rangeEnd;

    public IdRange(String rangeId, String rangeEnd) {
        this.rangeId = rangeId;
        this.rangeEnd = rangeEnd;
    }

    public String getRangeId() {
        return rangeId;
    }

    public void setRangeId(String rangeId) {
        this.rangeId = rangeId;
    }

    public String getRangeEnd() {
        return rangeEnd;
    }

    public void setRangeEnd(String rangeEnd) {
        this.rangeEnd = rangeEnd;
    }

    @Override
    public boolean equals(Object o) {

        if (this == o) return true;
        // Uses getClass instead of instanceof, so an instance of a subclass never equals a plain
        // IdRange.
        if (o == null || getClass() != o.getClass()) return false;
        IdRange idRange = (IdRange) o;
        return Objects.equals(rangeId, idRange.rangeId) &&
                Objects.equals(rangeEnd, idRange.rangeEnd);
    }

    @Override
    public int hashCode() {

        // Hashes only rangeId, which agrees with equals because equal ranges share their id.
        // Ranges that differ only in their end fall into the same bucket.
        return Objects.hash(rangeId);
    }

    @Override
    public String toString() {

        setRangeId(rangeId);
        setRangeEnd(rangeEnd);
        return "id: " + rangeId + "  end: " + rangeEnd;
    }
}
