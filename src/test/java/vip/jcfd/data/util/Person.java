/*
 * Test JPA entity for a person with name, age, active flag, optional nickname and a many-to-one
 * department; its fields are the attribute paths the builder tests filter on.
 */
package vip.jcfd.data.util;

import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.Id;
import jakarta.persistence.ManyToOne;

import lombok.Getter;
import lombok.NoArgsConstructor;

/**
 * 测试实体：人员
 */
@Entity
@Getter
@NoArgsConstructor
public class Person {
    @Id
    @GeneratedValue
    private Long id;
    private String name;
    private Integer age;
    private Boolean active;
    private String nickname;
    @ManyToOne
    private Dept dept;

    public Person(String name, Integer age, Boolean active, String nickname, Dept dept) {
        this.name = name;
        this.age = age;
        this.active = active;
        this.nickname = nickname;
        this.dept = dept;
    }

    @Override
    public String toString() {
        // Needs a non-null dept; prints like Eve(58, IT).
        return name + "(" + age + ", " + dept.getName() + ")";
    }
}
