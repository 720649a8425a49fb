/*
 * Response envelope whose data is a paginated array of Topic entries.
 */
package com.selrotia.holly.model;

public class TopicResponse extends GsonResponse<PaginatedData<Topic>> {

}
