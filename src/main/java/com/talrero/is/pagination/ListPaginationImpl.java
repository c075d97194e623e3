/*
 * Sorts a list of IData items by one key when both a sort column and a sort order are given, then
 * returns one page of it. The comparator reads the key's value through a cursor and casts it to
 * Comparable, and "desc" in any letter case reverses it.
 */
package com.talrero.is.pagination;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

public class ListPaginationImpl<T> implements GenericPagination<T> {
    @Override
    public Pageable<T> paginate(List<T> items, int pageNumber, int pageSize, String sortColumn, String sortOrder) {
        // Empty input is rejected before paging, so an empty list never yields a page 0.
        if (items == null || items.isEmpty()) {
            throw new IllegalArgumentException("Items cannot be null or empty");
        }

        // Sort the items based on the sortColumn and sortOrder
        Comparator<T> comparator = Comparator.comparing((T item) -> {
            try {
                // Convert T to IData to access IDataCursor and retrieve the value of the sortColumn
                IData iData = (IData) item;
                IDataCursor cursor = iData.getCursor();

                Object value = IDataUtil.get(cursor, sortColumn);
                cursor.destroy();
                return (Comparable) value;
            } catch (Exception e) {
                throw new IllegalArgumentException("Invalid column name: " + sortColumn, e);
            }
        });
        if (sortOrder != null && "desc".equalsIgnoreCase(sortOrder)) {
            comparator = comparator.reversed();
        }
       List<T> sortedItems = null;
        if (sortOrder != null && sortColumn != null) {
        sortedItems=items.stream()
                .sorted(comparator)
                .collect(Collectors.toList());
    }
 
		if (sortedItems != null) {
			items = sortedItems;
		}
        // Perform pagination logic
        int totalItems = items.size();
        // For 23 items and pageSize 10 this gives 3 pages, and page 2 then spans indices 20 to 23,
        // holding 3 items.
        int totalPages = (int) Math.ceil((double) totalItems / pageSize);

        // Valid pages run from 0 to totalPages - 1.
        if (pageNumber < 0 || pageNumber >= totalPages) {
            throw new IllegalArgumentException("Invalid page number: " + pageNumber);
        }

        int startIndex = pageNumber * pageSize;
        int endIndex = Math.min(startIndex + pageSize, totalItems);

        // The page is copied so it does not share storage with the input list.
        List<T> paginatedItems = new ArrayList<>(items.subList(startIndex, endIndex));

        // Return a Pageable instance
        return new Pageable<>(paginatedItems, pageNumber, totalPages, totalItems);
    }
}
