/*
 * Carries the four values of an update check from the parsed reply to the code that prompts the
 * user. It holds no logic, and every field stays null or false until its setter runs.
 */
package com.lorratia.liao.conferencelive.bean;

/**
 * The latest app version: its number, whether the update is forced, the release notes and the APK path.
 */
public class AppUpdateBean {
    private String version;
    /**
     * A primitive, so an update whose setter never ran reads as not forced.
     */
    private boolean force;
    private String description;
    private String path;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public boolean isForce() {
        return force;
    }

    public void setForce(boolean force) {
        this.force = force;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
