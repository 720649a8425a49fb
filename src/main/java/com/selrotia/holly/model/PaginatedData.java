/*
 * One page of results: a count plus an items array of type T.
 */
package com.selrotia.holly.model;

public class PaginatedData<T> {
	public int count;
	public T[] items;
}
