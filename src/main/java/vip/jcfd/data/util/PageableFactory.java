/*
 * Turns the page, size, sort direction and sort field supplied by an implementing request object
 * into a Spring Data Pageable.
 */
package vip.jcfd.data.util;

import com.fasterxml.jackson.annotation.JsonIgnore;

import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.util.StringUtils;

public interface PageableFactory {
    int PAGE = 0;
    int SIZE = 10;

    int page();

    int size();

    String sortDir();

    String sortBy();

    @JsonIgnore
    default Pageable getPageable() {
        String dir = this.sortDir();
        String by = this.sortBy();
        Sort sort = Sort.unsorted();
        // Sorting applies only when a sort field has text; a blank direction falls back to
        // ascending, and an unrecognised one makes Direction.fromString throw.
        if (StringUtils.hasText(by)) {
            dir = StringUtils.hasText(dir) ? dir : "asc";
            sort = Sort.by(Sort.Direction.fromString(dir), by);
        }
        return PageRequest.of(this.page(), this.size(), sort);
    }
}
