/*
 * Response envelope whose data is a single Topic, not a page.
 */
package com.selrotia.holly.model;

public class TopicFeauredResponse extends GsonResponse<Topic> {

}
