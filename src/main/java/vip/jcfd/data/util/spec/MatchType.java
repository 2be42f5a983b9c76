package vip.jcfd.data.util.spec;

/**
 * 匹配类型枚举
 */
public enum MatchType {
    /** 相等（默认） */
    EQUALS,
    /** 不等于 */
    NOT_EQUALS,
    /** 大于 (仅数字、日期类型) */
    GREATER_THAN,
    /** 大于等于 */
    GREATER_THAN_OR_EQUAL,
    /** 小于 */
    LESS_THAN,
    /** 小于等于 */
    LESS_THAN_OR_EQUAL,
    /** 包含（模糊匹配） */
    CONTAINS,
    /** 不包含 */
    NOT_CONTAINS,
    /** 开头是 */
    STARTS_WITH,
    /** 开头不是 */
    NOT_STARTS_WITH,
    /** 结尾是 */
    ENDS_WITH,
    /** 结尾不是 */
    NOT_ENDS_WITH,
    /** 忽略大小写包含 */
    IGNORE_CASE_CONTAINS,
    /** 为空 */
    IS_NULL,
    /** 不为空 */
    IS_NOT_NULL,
    /** 在集合中 */
    IN,
    /** 不在集合中 */
    NOT_IN,
    /** 为true（布尔类型） */
    IS_TRUE,
    /** 为false（布尔类型） */
    IS_FALSE,
    /** 区间查询（数字、日期） */
    BETWEEN
}
