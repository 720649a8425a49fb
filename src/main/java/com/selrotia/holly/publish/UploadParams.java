/*
 * Plain holder passed from PublishFragment into UploadTask; a topicId of 0 means no topic.
 */
package com.selrotia.holly.publish;

public final class UploadParams {

    public boolean anonymous;
    public String title;
    public int topicId;

    public String videoPath;
    public String coverPath;

    public int duration;
}
