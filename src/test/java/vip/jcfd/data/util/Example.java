/*
 * Builds a Specification from an annotated query object, runs it with a Pageable against the
 * seeded test database and prints each page of people.
 */
package vip.jcfd.data.util;

import org.springframework.data.jpa.domain.Specification;

import vip.jcfd.data.util.spec.DynamicSpecificationBuilder;
import vip.jcfd.data.util.spec.FieldMatch;
import vip.jcfd.data.util.spec.MatchType;

/**
 * 示例：用查询 DTO 和分页请求查询人员
 */
public class Example {

    /** 查询条件：姓名包含（忽略大小写）、部门名称、最小年龄 */
    static class PersonQuery {
        @FieldMatch(matchType = MatchType.CONTAINS, ignoreCase = true)
        String name;
        /**
         * Follows the dept association to the Dept name.
         */
        @FieldMatch(fieldName = "dept.name")
        String deptName;
        @FieldMatch(fieldName = "age", matchType = MatchType.GREATER_THAN_OR_EQUAL)
        Integer minAge;
    }

    /** 分页请求 */
    record PersonRequest(int page, int size, String sortDir, String sortBy) implements PageableFactory {
    }

    public static void main(String[] args) {
        PersonQuery query = new PersonQuery();
        // Case-insensitive contains, so "E" matches Alice, Dave and Eve; with minAge 40 only Alice
        // (47) and Eve (58) remain, sorted by age desc as Eve then Alice.
        query.name = "E";
        query.minAge = 40;
        PersonRequest request = new PersonRequest(0, 10, "desc", "age");

        Specification<Person> spec = DynamicSpecificationBuilder.buildSpecification(Person.class, query);
        System.out.println("name contains 'e', age >= 40, by age desc: "
                + TestDb.PEOPLE.findAll(spec, request.getPageable()).getContent());

        query.minAge = null;
        query.deptName = "IT";
        System.out.println("name contains 'e', dept IT: "
                + TestDb.PEOPLE.findAll(spec, request.getPageable()).getContent());
        // Closing the factory ends TestDb.EM for the rest of the run, so this goes last.
        TestDb.EM.getEntityManagerFactory().close();
    }
}
