/*
 * Pairs one report type's id with its display name, both kept as strings, with plain getters and
 * setters.
 */
package com.galledex.iball.entity;

/**
 * 举报类型
 */
public class ReportType {

    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
