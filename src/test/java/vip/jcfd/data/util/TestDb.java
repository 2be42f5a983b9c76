/*
 * Opens the "test" persistence unit once, when the class loads, and seeds it in the static
 * initializer, so the tests and the example share one EntityManager and the same data.
 */
package vip.jcfd.data.util;

import jakarta.persistence.EntityManager;
import jakarta.persistence.Persistence;

import java.util.List;

import org.springframework.data.domain.Sort;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.data.jpa.repository.support.SimpleJpaRepository;

/**
 * 测试用内存 H2 数据库：五名人员，两个部门
 */
public final class TestDb {
    public static final EntityManager EM =
            Persistence.createEntityManagerFactory("test").createEntityManager();
    /**
     * Built directly over EM, so repository queries run without a Spring context.
     */
    public static final SimpleJpaRepository<Person, Long> PEOPLE = new SimpleJpaRepository<>(Person.class, EM);

    static {
        Dept sales = new Dept("Sales");
        Dept it = new Dept("IT");
        EM.getTransaction().begin();
        // Departments come first so each person's dept is already managed when the person is
        // persisted.
        for (Object row : List.of(sales, it,
                new Person("Alice", 47, true, null, sales),
                new Person("Bob", 21, false, "bobby", it),
                new Person("Carol", 63, true, "caz", it),
                new Person("Dave", 34, false, null, sales),
                new Person("Eve", 58, true, "evie", it))) {
            EM.persist(row);
        }
        EM.getTransaction().commit();
    }

    private TestDb() {
    }

    /**
     * 按姓名排序返回匹配的人员姓名
     */
    public static List<String> names(Specification<Person> spec) {
        // Sorting by name gives a fixed order for List equality assertions.
        return PEOPLE.findAll(spec, Sort.by("name")).stream().map(Person::getName).toList();
    }
}
