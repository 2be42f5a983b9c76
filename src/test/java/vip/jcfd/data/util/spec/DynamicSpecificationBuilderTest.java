/*
 * Exercises DynamicSpecificationBuilder against the five seeded people, each test setting DTO
 * fields and comparing the matching names in alphabetical order. Annotated classes cover match
 * types, field paths, OR grouping and skipped fields, while the batch and cache tests check
 * combining several DTOs and the builder's shared static caches.
 */
package vip.jcfd.data.util.spec;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static vip.jcfd.data.util.TestDb.names;

import jakarta.persistence.Transient;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import vip.jcfd.data.util.Person;

class DynamicSpecificationBuilderTest {

    /**
     * No annotations, so each set field is matched by equality on the Person attribute of the same
     * name.
     */
    static class Plain {
        String name;
        Integer age;
        Boolean active;
        String color;
    }

    static class Filtered {
        @FieldMatch(fieldName = "dept.name")
        String deptName = "IT";
        @FieldMatch(matchType = MatchType.CONTAINS, ignoreCase = true)
        String name = "O";
        List<Integer> age = List.of(21, 58);
        static String nickname = "x";
        transient Boolean active = true;
        @Transient
        Long id = -1L;
    }

    /**
     * Only name and exactAge join the OR group; active stays an AND condition.
     */
    static class Either {
        Boolean active;
        @FieldMatch(logicalOperator = LogicalOperator.OR)
        String name;
        @FieldMatch(fieldName = "age", logicalOperator = LogicalOperator.OR)
        Integer exactAge;
    }

    static class Ops {
        @FieldMatch(fieldName = "name", matchType = MatchType.NOT_EQUALS)
        String notEquals;
        @FieldMatch(fieldName = "name", matchType = MatchType.NOT_CONTAINS)
        String notContains;
        @FieldMatch(fieldName = "name", matchType = MatchType.STARTS_WITH)
        String startsWith;
        @FieldMatch(fieldName = "name", matchType = MatchType.NOT_STARTS_WITH)
        String notStartsWith;
        @FieldMatch(fieldName = "name", matchType = MatchType.ENDS_WITH)
        String endsWith;
        @FieldMatch(fieldName = "name", matchType = MatchType.NOT_ENDS_WITH)
        String notEndsWith;
        @FieldMatch(fieldName = "name", matchType = MatchType.IGNORE_CASE_CONTAINS)
        String anyCase;
        @FieldMatch(fieldName = "nickname", matchType = MatchType.IS_NOT_NULL)
        Boolean hasNickname;
        @FieldMatch(fieldName = "age", matchType = MatchType.NOT_IN)
        List<Integer> notIn;
        @FieldMatch(fieldName = "active", matchType = MatchType.IS_TRUE)
        Boolean isTrue;
        @FieldMatch(fieldName = "active", matchType = MatchType.IS_FALSE)
        Boolean isFalse;
    }

    static class Range {
        @FieldMatch(matchType = MatchType.IGNORE_CASE_CONTAINS)
        String name;
        @FieldMatch(fieldName = "age", matchType = MatchType.GREATER_THAN)
        Integer above;
        @FieldMatch(fieldName = "age", matchType = MatchType.GREATER_THAN_OR_EQUAL)
        Integer atLeast;
        @FieldMatch(fieldName = "age", matchType = MatchType.LESS_THAN)
        Integer below;
        @FieldMatch(fieldName = "age", matchType = MatchType.LESS_THAN_OR_EQUAL)
        Integer atMost;
        @FieldMatch(fieldName = "age", matchType = MatchType.BETWEEN)
        Object[] between;
    }

    static class NoNickname {
        @FieldMatch(matchType = MatchType.IS_NULL, ignoreEmpty = false)
        String nickname;
    }

    /**
     * Runs buildSpecification on the DTO and returns the matching names sorted by name.
     */
    private static List<String> and(Object dto) {
        return names(DynamicSpecificationBuilder.buildSpecification(Person.class, dto));
    }

    @Test
    void andFilter() {
        Plain plain = new Plain();
        // A blank string is expected to be skipped and color, which Person lacks, to be ignored,
        // so only active=true filters.
        plain.name = " ";
        plain.active = true;
        plain.color = "red";
        assertEquals(List.of("Alice", "Carol", "Eve"), and(plain));
        assertEquals(List.of("Bob"), and(new Filtered()));
    }

    @Test
    void orFilterUsesOnlyOrFields() {
        Either dto = new Either();
        dto.active = false;
        // The OR builder drops the AND field, and with no OR field set it matches all five people.
        assertEquals(5, names(DynamicSpecificationBuilder.buildOrSpecification(Person.class, dto)).size());
        dto.name = "Bob";
        dto.exactAge = 58;
        // Name Bob or age 58 gives Bob and Eve.
        assertEquals(List.of("Bob", "Eve"), names(DynamicSpecificationBuilder.buildOrSpecification(Person.class, dto)));
    }

    @Test
    void complexFilterAndsTheOrGroup() {
        Either dto = new Either();
        dto.active = true;
        // An empty OR group leaves just active=true.
        assertEquals(List.of("Alice", "Carol", "Eve"),
                names(DynamicSpecificationBuilder.buildComplexSpecification(Person.class, dto)));
        dto.name = "Bob";
        dto.exactAge = 58;
        // Active and (Bob or 58): Bob is inactive, so only Eve.
        assertEquals(List.of("Eve"), names(DynamicSpecificationBuilder.buildComplexSpecification(Person.class, dto)));
        dto.active = null;
        // With active unset only the OR group applies.
        assertEquals(List.of("Bob", "Eve"), names(DynamicSpecificationBuilder.buildComplexSpecification(Person.class, dto)));
    }

    @Test
    void batchOrsOneAndGroupPerDto() {
        Plain alice = new Plain();
        alice.name = "Alice";
        Plain inactive34 = new Plain();
        inactive34.active = false;
        inactive34.age = 34;
        // Each DTO's fields are ANDed and the groups ORed: name Alice, or inactive and 34, which
        // is Dave.
        assertEquals(List.of("Alice", "Dave"),
                names(DynamicSpecificationBuilder.buildSpecificationForBatch(Person.class, List.of(alice, inactive34))));
    }

    @Test
    void cacheCalls() {
        // The caches are static and shared across tests, so they are cleared first to make the
        // counts independent of test order.
        DynamicSpecificationBuilder.clearCache();
        assertEquals(Map.of("entityFieldCacheSize", 0, "dtoFieldCacheSize", 0, "nestedFieldCacheSize", 0),
                DynamicSpecificationBuilder.getCacheStats());
        and(new Filtered());
        assertEquals(Map.of("entityFieldCacheSize", 3, "dtoFieldCacheSize", 1, "nestedFieldCacheSize", 2),
                DynamicSpecificationBuilder.getCacheStats());
        DynamicSpecificationBuilder.clearEntityCache(Person.class);
        assertEquals(Map.of("entityFieldCacheSize", 0, "dtoFieldCacheSize", 1, "nestedFieldCacheSize", 0),
                DynamicSpecificationBuilder.getCacheStats());
        DynamicSpecificationBuilder.clearDtoCache(Filtered.class);
        // Warming Person alone fills six entity entries, as many as Person declares fields, while
        // the cleared DTO cache stays empty.
        DynamicSpecificationBuilder.warmupCache(Person.class);
        assertEquals(Map.of("entityFieldCacheSize", 6, "dtoFieldCacheSize", 0, "nestedFieldCacheSize", 0),
                DynamicSpecificationBuilder.getCacheStats());
    }

    @Test
    void otherMatchTypes() {
        Ops o = new Ops();
        o.notEquals = "Bob";
        assertEquals(List.of("Alice", "Carol", "Dave", "Eve"), and(o));
        o = new Ops();
        o.notContains = "a";
        // Case-sensitive: Carol and Dave contain a, while Alice's A is uppercase.
        assertEquals(List.of("Alice", "Bob", "Eve"), and(o));
        o = new Ops();
        o.startsWith = "D";
        assertEquals(List.of("Dave"), and(o));
        o = new Ops();
        o.notStartsWith = "D";
        assertEquals(List.of("Alice", "Bob", "Carol", "Eve"), and(o));
        o = new Ops();
        o.endsWith = "e";
        assertEquals(List.of("Alice", "Dave", "Eve"), and(o));
        o = new Ops();
        o.notEndsWith = "e";
        assertEquals(List.of("Bob", "Carol"), and(o));
        o = new Ops();
        o.anyCase = "B";
        // Only Bob contains b in any case.
        assertEquals(List.of("Bob"), and(o));
        o = new Ops();
        o.hasNickname = true;
        assertEquals(List.of("Bob", "Carol", "Eve"), and(o));
        o = new Ops();
        o.notIn = List.of(21, 34);
        assertEquals(List.of("Alice", "Carol", "Eve"), and(o));
        o = new Ops();
        o.isTrue = true;
        assertEquals(List.of("Alice", "Carol", "Eve"), and(o));
        o = new Ops();
        o.isFalse = true;
        assertEquals(List.of("Bob", "Dave"), and(o));
        // ignoreEmpty=false applies the null-valued field, selecting Alice and Dave, who have no
        // nickname.
        assertEquals(List.of("Alice", "Dave"), and(new NoNickname()));
    }

    @Test
    void comparisonMatchTypes() {
        Range r = new Range();
        r.above = 47;
        // Strictly above 47 excludes Alice, leaving Carol 63 and Eve 58.
        assertEquals(List.of("Carol", "Eve"), and(r));
        r = new Range();
        r.atLeast = 47;
        assertEquals(List.of("Alice", "Carol", "Eve"), and(r));
        r = new Range();
        r.below = 47;
        assertEquals(List.of("Bob", "Dave"), and(r));
        r = new Range();
        r.atMost = 47;
        assertEquals(List.of("Alice", "Bob", "Dave"), and(r));
        r = new Range();
        r.between = new Object[] {30, 50};
        // The range 30 to 50 holds Dave 34 and Alice 47.
        assertEquals(List.of("Alice", "Dave"), and(r));
        r.between = new Object[] {30};
        // A single-element BETWEEN array is expected to add no condition, so all five match.
        assertEquals(5, and(r).size());
        r = new Range();
        r.name = "e";
        r.atLeast = 40;
        // Both conditions combine with AND: Alice, Dave and Eve contain e, and Dave at 34 is under
        // 40.
        assertEquals(List.of("Alice", "Eve"), and(r));
    }
}
