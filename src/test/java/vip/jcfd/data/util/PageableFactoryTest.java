/*
 * Checks that a record implementing PageableFactory turns page, size, direction and sort field
 * into a Pageable the repository honours, over the five seeded people.
 */
package vip.jcfd.data.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

class PageableFactoryTest {

    record Request(int page, int size, String sortDir, String sortBy) implements PageableFactory {
    }

    private static List<String> names(Request request) {
        return TestDb.PEOPLE.findAll(request.getPageable()).map(Person::getName).getContent();
    }

    @Test
    void sortsAndPagesThroughRepository() {
        // A blank direction still sorts ascending by age: 21, 34, 47, 58, 63.
        assertEquals(List.of("Bob", "Dave", "Alice", "Eve", "Carol"), names(new Request(0, 10, " ", "age")));
        assertEquals(List.of("Carol", "Eve", "Alice", "Dave", "Bob"), names(new Request(0, 10, "desc", "age")));
        // Page 1 of size 2 skips Bob and Dave.
        assertEquals(List.of("Alice", "Eve"), names(new Request(1, 2, "asc", "age")));
        // A null sort field leaves the page unsorted, and an unknown direction throws.
        assertTrue(new Request(0, 10, "desc", null).getPageable().getSort().isUnsorted());
        assertThrows(IllegalArgumentException.class, () -> new Request(0, 10, "sideways", "age").getPageable());
    }
}
