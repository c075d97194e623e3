package com.talrero.is.pagination;

import java.util.List;

/**
 * A generic interface for pagination.
 * 
 *  
 * @param <T> The type of items to be paginated.
 */
public interface GenericPagination<T> {
    /**
     * Paginates a list of items based on the specified parameters.
     * 
     * @param items            The list of items to paginate.
     * @param pageNumber       The page number (0-based).
     * @param pageSize         The number of items per page.
     * @param sortColumn       The column to sort by.
     * @param sortOrder        The sort order ("asc" or "desc").
     * @return A Pageable instance containing the paginated data.
     */
  
    Pageable<T> paginate(List<T> items, int pageNumber, int pageSize, String sortColumn, String sortOrder);
}
