/*
 * Plain holder for one country's code and display name, filled by CountryListFragment and shown by
 * CountryAdapter.
 */
package com.zallalio.apps.elearning.enrollment;

public class Country {

    private String code, name;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
