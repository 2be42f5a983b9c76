/*
 * Test JPA entity for a department with a generated id and a name, referenced by Person and
 * filtered on through the path dept.name.
 */
package vip.jcfd.data.util;

import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.Id;

import lombok.Getter;
import lombok.NoArgsConstructor;

/**
 * 测试实体：部门
 */
@Entity
@Getter
@NoArgsConstructor
public class Dept {
    @Id
    @GeneratedValue
    private Long id;
    private String name;

    public Dept(String name) {
        this.name = name;
    }
}
