package vip.jcfd.data.util.spec;

/**
 * 逻辑操作符枚举
 */
public enum LogicalOperator {
    /** 逻辑与（默认） */
    AND,
    /** 逻辑或 */
    OR
}
