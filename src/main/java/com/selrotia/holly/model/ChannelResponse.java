/*
 * Response envelope whose data is a paginated array of Channel entries.
 */
package com.selrotia.holly.model;

public class ChannelResponse extends GsonResponse<PaginatedData<Channel>> {

}
