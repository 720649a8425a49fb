package com.selrotia.holly.model;

/**
 * paginated short video list
 */
public class ShortVideoPaginList extends PaginatedData<ShortVideo> {
}
