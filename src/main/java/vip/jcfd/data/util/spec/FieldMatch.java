package vip.jcfd.data.util.spec;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 字段匹配注解 - 用于标注DTO字段的匹配规则
 * 
 * @Target(ElementType.FIELD) 只能标注在字段上
 * @Retention(RetentionPolicy.RUNTIME) 运行时保留，用于反射读取
 */
@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface FieldMatch {

    /**
     * 实体类中对应的字段名（用于字段名与实体类字段不一致的情况）
     * 默认为空，表示使用DTO字段名
     */
    String fieldName() default "";

    /**
     * 匹配类型
     * 默认为精确匹配
     */
    MatchType matchType() default MatchType.EQUALS;

    /**
     * 是否忽略大小写（仅对字符串类型有效）
     */
    boolean ignoreCase() default false;

    /**
     * 是否忽略空值
     * true: 忽略空字符串、null、空集合等空值
     * false: 包含空值查询
     */
    boolean ignoreEmpty() default true;

    /**
     * 逻辑连接符（用于复杂查询场景）
     */
    LogicalOperator logicalOperator() default LogicalOperator.AND;
}
