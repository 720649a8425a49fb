/*
 * Response envelope whose data is a paginated array of ShortVideo records.
 */
package com.selrotia.holly.model;

public class ShortVideoPaginListResponse extends GsonResponse<PaginatedData<ShortVideo>> {

}
