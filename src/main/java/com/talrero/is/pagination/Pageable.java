package com.talrero.is.pagination;

import java.util.List;

/**
 * One page of a paginated list: its items and the totals.
 *
 * @param <T> The type of the items.
 */
public class Pageable<T> {

	private final List<T> items;
	private final int totalPages;
	private final int totalItems;

	public Pageable(List<T> items, int pageNumber, int totalPages, int totalItems) {
		this.items = items;
		this.totalPages = totalPages;
		this.totalItems = totalItems;
	}

	public List<T> getItems() {
		return items;
	}

	public int getTotalPages() {
		return totalPages;
	}

	public int getTotalItems() {
		return totalItems;
	}
}
