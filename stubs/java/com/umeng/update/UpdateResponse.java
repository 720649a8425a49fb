/*
 * Stand-in for Umeng update's UpdateResponse; not the real library.
 * An available update: its version, its change log and where its package is downloaded from.
 */
package com.umeng.update;

public class UpdateResponse {

    public String version;
    public String updateLog;
    /** URL of the package (http:, https: or file:) */
    public String path;

    public UpdateResponse(String version, String updateLog, String path) {
        this.version = version;
        this.updateLog = updateLog;
        this.path = path;
    }
}
