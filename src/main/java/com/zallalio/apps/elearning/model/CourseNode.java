/*
 * Holds one node of a course tree parsed from JSON by Gson. Each field is filled from the key
 * named in its @SerializedName, and the children are nested nodes, so one parse call builds the
 * whole tree.
 */
package com.zallalio.apps.elearning.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CourseNode {

    @Expose
    @SerializedName("Name")
    private String name;

    @Expose
    @SerializedName("id")
    private String id;

    @Expose
    @SerializedName("url")
    private String url;

    @Expose
    @SerializedName("backup_size")
    private Float backupSize;

    /**
     * Stays null when the JSON has no "Children_data" key, so code walking the tree must check for
     * null as well as for an empty list.
     */
    @Expose
    @SerializedName("Children_data")
    private List<CourseNode> children = null;

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public Float getBackupSize() {
        return backupSize;
    }

    public List<CourseNode> getChildren() {
        return children;
    }

}
