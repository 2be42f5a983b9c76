/*
 * Builds JPA Specifications from the non-empty fields of a query object, turning each field into a
 * criteria predicate on the matching entity attribute. Field metadata per query class, and whether
 * each entity path exists, are found once by reflection and kept in static caches shared by all
 * callers. Each builder walks the cached fields, skips static and transient ones, and hands the
 * rest to processFieldOptimized, which settles name, match type and case handling, checks the path
 * and asks createPredicateWithConfig for a predicate. The builders differ only in how they join
 * the predicates.
 */
package vip.jcfd.data.util.spec;

import jakarta.persistence.Transient;
import jakarta.persistence.criteria.CriteriaBuilder;
import jakarta.persistence.criteria.Expression;
import jakarta.persistence.criteria.Path;
import jakarta.persistence.criteria.Predicate;
import jakarta.persistence.criteria.Root;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.temporal.Temporal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import lombok.extern.slf4j.Slf4j;

import org.springframework.data.jpa.domain.Specification;
import org.springframework.util.ReflectionUtils;
import org.springframework.util.StringUtils;

/**
 * 动态 JPA Specification 构建器
 * 缓存逻辑完全封装在类内部
 */
@Slf4j
public class DynamicSpecificationBuilder {

    /**
     * 实体字段存在性缓存 - 内部使用
     * key: 实体类名.字段名, value: 字段是否存在
     */
    private static final Map<String, Boolean> ENTITY_FIELD_CACHE = new ConcurrentHashMap<>();

    /**
     * DTO字段信息缓存 - 内部使用
     * key: DTO类, value: 字段信息列表（包含注解信息）
     */
    private static final Map<Class<?>, List<FieldInfo>> DTO_FIELD_CACHE = new ConcurrentHashMap<>();

    /**
     * 嵌套字段路径缓存 - 避免重复解析
     * key: 实体类名.字段路径, value: 该路径段所在的类
     */
    private static final Map<String, Class<?>> NESTED_FIELD_CACHE = new ConcurrentHashMap<>();

    /**
     * 预解析的字段信息 - 内部数据结构
     */
    private static class FieldInfo {
        /**
         * Reflective handle made accessible once when the class's metadata is cached, then read
         * against each query object at build time.
         */
        final Field field;
        /**
         * Null when the field carries no FieldMatch annotation; hasAnnotation mirrors that.
         */
        final FieldMatch fieldMatch;
        /**
         * Query-side name, used as the entity attribute name unless the annotation gives a
         * non-blank fieldName.
         */
        final String fieldName;
        final boolean hasAnnotation;

        // 预计算的默认值
        final MatchType defaultMatchType;
        /**
         * True for String fields, but it only changes the like-based match types, not the EQUALS
         * default these fields get.
         */
        final boolean defaultIgnoreCase;
        final boolean defaultIgnoreEmpty;
        final LogicalOperator defaultLogicalOperator;

        public FieldInfo(Field field, FieldMatch fieldMatch, String fieldName) {
            this.field = field;
            this.fieldMatch = fieldMatch;
            this.fieldName = fieldName;
            this.hasAnnotation = fieldMatch != null;

            // 预计算默认值，避免运行时重复计算
            if (hasAnnotation) {
                this.defaultMatchType = fieldMatch.matchType();
                this.defaultIgnoreCase = fieldMatch.ignoreCase();
                this.defaultIgnoreEmpty = fieldMatch.ignoreEmpty();
                this.defaultLogicalOperator = fieldMatch.logicalOperator();
            } else {
                // Unannotated fields take defaults from their declared type: ignore empty values,
                // join with AND, and match by equality except collections and arrays, which get
                // IN.
                Class<?> fieldType = field.getType();
                this.defaultMatchType = getDefaultMatchType(fieldType);
                this.defaultIgnoreCase = String.class.equals(fieldType);
                this.defaultIgnoreEmpty = true;
                this.defaultLogicalOperator = LogicalOperator.AND;
            }
        }

        /**
         * 根据字段类型获取默认匹配类型
         */
        private MatchType getDefaultMatchType(Class<?> fieldType) {
            // Every branch except the collection/array one returns EQUALS, so a List<Long> field
            // gets IN while an Integer, Boolean or LocalDate field gets EQUALS.
            if (String.class.equals(fieldType)) {
                return MatchType.EQUALS;
            } else if (Number.class.isAssignableFrom(fieldType) ||
                    (fieldType.isPrimitive() && isNumericType(fieldType))) {
                return MatchType.EQUALS;
            } else if (Boolean.class.equals(fieldType) || boolean.class.equals(fieldType)) {
                return MatchType.EQUALS;
            } else if (Date.class.isAssignableFrom(fieldType) ||
                    Temporal.class.isAssignableFrom(fieldType)) {
                return MatchType.EQUALS;
            } else if (Collection.class.isAssignableFrom(fieldType) ||
                    fieldType.isArray()) {
                return MatchType.IN;
            } else {
                return MatchType.EQUALS;
            }
        }

        /**
         * Covers the six numeric primitives; char and boolean are left out, yet both still end at
         * EQUALS through the other branches.
         */
        private boolean isNumericType(Class<?> type) {
            return type == int.class || type == long.class || type == double.class ||
                    type == float.class || type == short.class || type == byte.class;
        }
    }

    /**
     * 根据DTO对象构建Specification
     */
    public static <T> Specification<T> buildSpecification(Class<T> entityClass, Object dto) {
        // The lambda reads the query object's field values each time a predicate is requested, so
        // later changes to that object show up in later queries; every predicate is AND-ed here
        // whatever its logicalOperator.
        return (root, query, criteriaBuilder) -> {
            List<Predicate> predicates = new ArrayList<>();

            try {
                // 使用缓存的字段信息
                List<FieldInfo> fieldInfos = getDtoFieldInfos(dto.getClass());

                for (FieldInfo fieldInfo : fieldInfos) {
                    // 跳过静态字段和transient字段
                    if (shouldSkipField(fieldInfo.field)) {
                        continue;
                    }

                    // Works on private fields because getDtoFieldInfos already made them
                    // accessible; primitive values come back boxed.
                    Object fieldValue = fieldInfo.field.get(dto);

                    // 使用优化的处理逻辑
                    processFieldOptimized(root, criteriaBuilder, predicates,
                            fieldInfo, fieldValue, entityClass);
                }
            } catch (Exception e) {
                log.error("构建Specification时发生错误", e);
                // Any reflection error aborts the whole query rather than dropping the one field.
                throw new RuntimeException("构建Specification失败", e);
            }

            // With no predicates, JPA and() of zero arguments is a true conjunction, so the query
            // is unfiltered.
            return criteriaBuilder.and(predicates.toArray(new Predicate[0]));
        };
    }

    /**
     * 获取DTO类的字段信息，按类缓存
     */
    private static List<FieldInfo> getDtoFieldInfos(Class<?> dtoClass) {
        // The list is built once per class; getDeclaredFields gives only fields declared on that
        // class, so fields inherited from a parent query class never become conditions. Static and
        // transient fields are cached too and filtered on every build.
        return DTO_FIELD_CACHE.computeIfAbsent(dtoClass, clazz -> {
            List<FieldInfo> fieldInfos = new ArrayList<>();
            Field[] fields = clazz.getDeclaredFields();

            for (Field field : fields) {
                // Done once here so every later field.get can read private fields.
                field.setAccessible(true);
                FieldMatch fieldMatch = field.getAnnotation(FieldMatch.class);
                fieldInfos.add(new FieldInfo(field, fieldMatch, field.getName()));
            }

            return fieldInfos;
        });
    }

    /**
     * 优化的字段处理方法
     */
    private static <T> void processFieldOptimized(Root<T> root, CriteriaBuilder cb,
                                                  List<Predicate> predicates,
                                                  FieldInfo fieldInfo,
                                                  Object fieldValue,
                                                  Class<T> entityClass) throws Exception {

        // 确定配置参数 - 使用预计算的值
        boolean ignoreEmpty = fieldInfo.hasAnnotation ?
                fieldInfo.fieldMatch.ignoreEmpty() : fieldInfo.defaultIgnoreEmpty;

        // An annotated field uses its non-blank fieldName as the entity path, otherwise the query
        // field's own name; dots select nested attributes, as in "dept.name".
        String entityFieldName = (fieldInfo.hasAnnotation &&
                StringUtils.hasText(fieldInfo.fieldMatch.fieldName())) ?
                fieldInfo.fieldMatch.fieldName() : fieldInfo.fieldName;

        MatchType matchType = fieldInfo.hasAnnotation ?
                fieldInfo.fieldMatch.matchType() : fieldInfo.defaultMatchType;

        boolean ignoreCase = fieldInfo.hasAnnotation ?
                fieldInfo.fieldMatch.ignoreCase() : fieldInfo.defaultIgnoreCase;

        LogicalOperator logicalOperator = fieldInfo.hasAnnotation ?
                fieldInfo.fieldMatch.logicalOperator() : fieldInfo.defaultLogicalOperator;

        // 空值检查优化
        if (ignoreEmpty && isEmptyValue(fieldValue)) {
            // Empty means null, a blank or whitespace-only string, an empty collection or a
            // zero-length Object array; with ignoreEmpty false such values go on to predicate
            // building.
            return;
        }

        // 使用缓存检查实体字段是否存在
        String cacheKey = entityClass.getName() + "." + entityFieldName;
        // Key is the entity class name, a dot and the path, e.g. a.b.User.dept.name; found and
        // missing paths are both cached, so each is reflected on once.
        Boolean fieldExists = ENTITY_FIELD_CACHE.get(cacheKey);

        if (fieldExists == null) {
            // 缓存未命中，计算并缓存结果
            fieldExists = entityFieldExistsOptimized(entityClass, entityFieldName);
            ENTITY_FIELD_CACHE.put(cacheKey, fieldExists);
        }

        if (!fieldExists) {
            // Only annotated fields warn; an unannotated query field with no entity counterpart is
            // skipped silently.
            if (fieldInfo.hasAnnotation) {
                log.warn("实体类 {} 中不存在字段: {}, 忽略该查询条件",
                        entityClass.getSimpleName(), entityFieldName);
            }
            return;
        }

        // 构建查询条件
        Path<Object> fieldPath = getNestedPath(root, entityFieldName);
        // A null predicate, from an unsupported value shape or a caught error, adds nothing, so
        // the field drops out of the query.
        Predicate predicate = createPredicateWithConfig(cb, fieldPath, fieldValue,
                matchType, ignoreCase);

        if (predicate != null) {
            // 简化逻辑处理
            if (logicalOperator == LogicalOperator.OR) {
                // 对于OR操作，这里简化为直接添加
                predicates.add(predicate);
            } else {
                // Both branches append to the caller's list; grouping by operator is done by the
                // callers, which pass a separate list per operator.
                predicates.add(predicate);
            }
        }
    }

    /**
     * 创建Predicate的优化版本
     */
    private static Predicate createPredicateWithConfig(CriteriaBuilder cb,
                                                       Path<Object> fieldPath,
                                                       Object fieldValue,
                                                       MatchType matchType,
                                                       boolean ignoreCase) {
        // Any exception, such as a ClassCastException from a non-Comparable value under a range
        // type or a null value under a case-insensitive like type, is logged and becomes a null
        // predicate instead of failing the query.
        try {
            switch (matchType) {
                case EQUALS:
                    return cb.equal(fieldPath, fieldValue);

                case NOT_EQUALS:
                    return cb.notEqual(fieldPath, fieldValue);

                case GREATER_THAN:
                    // Range types cast path and value to Comparable; the value must be comparable
                    // with the attribute type, e.g. an Integer for an int attribute.
                    return cb.greaterThan((Expression<Comparable>) (Expression<?>) fieldPath, (Comparable) fieldValue);

                case GREATER_THAN_OR_EQUAL:
                    return cb.greaterThanOrEqualTo((Expression<Comparable>) (Expression<?>) fieldPath, (Comparable) fieldValue);

                case LESS_THAN:
                    return cb.lessThan((Expression<Comparable>) (Expression<?>) fieldPath, (Comparable) fieldValue);

                case LESS_THAN_OR_EQUAL:
                    return cb.lessThanOrEqualTo((Expression<Comparable>) (Expression<?>) fieldPath, (Comparable) fieldValue);

                case CONTAINS:
                    if (ignoreCase) {
                        // Case-insensitive matching lowers both sides: the attribute through SQL
                        // lower() on the path cast to String, the value through toLowerCase().
                        // Patterns are plain concatenation, so value "ab" gives %ab% here, ab% for
                        // STARTS_WITH and %ab for ENDS_WITH.
                        return cb.like(cb.lower(fieldPath.as(String.class)),
                                "%" + fieldValue.toString().toLowerCase() + "%");
                    } else {
                        return cb.like(fieldPath.as(String.class), "%" + fieldValue + "%");
                    }

                case NOT_CONTAINS:
                    if (ignoreCase) {
                        return cb.notLike(cb.lower(fieldPath.as(String.class)),
                                "%" + fieldValue.toString().toLowerCase() + "%");
                    } else {
                        return cb.notLike(fieldPath.as(String.class), "%" + fieldValue + "%");
                    }

                case STARTS_WITH:
                    if (ignoreCase) {
                        return cb.like(cb.lower(fieldPath.as(String.class)),
                                fieldValue.toString().toLowerCase() + "%");
                    } else {
                        return cb.like(fieldPath.as(String.class), fieldValue + "%");
                    }

                case NOT_STARTS_WITH:
                    if (ignoreCase) {
                        return cb.notLike(cb.lower(fieldPath.as(String.class)),
                                fieldValue.toString().toLowerCase() + "%");
                    } else {
                        return cb.notLike(fieldPath.as(String.class), fieldValue + "%");
                    }

                case ENDS_WITH:
                    if (ignoreCase) {
                        return cb.like(cb.lower(fieldPath.as(String.class)),
                                "%" + fieldValue.toString().toLowerCase());
                    } else {
                        return cb.like(fieldPath.as(String.class), "%" + fieldValue);
                    }

                case NOT_ENDS_WITH:
                    if (ignoreCase) {
                        return cb.notLike(cb.lower(fieldPath.as(String.class)),
                                "%" + fieldValue.toString().toLowerCase());
                    } else {
                        return cb.notLike(fieldPath.as(String.class), "%" + fieldValue);
                    }

                // Always case-insensitive, whatever ignoreCase says.
                case IGNORE_CASE_CONTAINS:
                    return cb.like(cb.lower(fieldPath.as(String.class)),
                            "%" + fieldValue.toString().toLowerCase() + "%");

                // This and IS_NOT_NULL, IS_TRUE and IS_FALSE ignore the value, but with
                // ignoreEmpty on, a null or blank value still skips the field before reaching
                // here.
                case IS_NULL:
                    return fieldPath.isNull();

                case IS_NOT_NULL:
                    return fieldPath.isNotNull();

                case IN:
                    // Only a Collection value yields a predicate; any other value, an array
                    // included, returns null and adds no condition.
                    if (fieldValue instanceof Collection) {
                        return fieldPath.in((Collection<?>) fieldValue);
                    }
                    return null;

                case NOT_IN:
                    if (fieldValue instanceof Collection) {
                        return cb.not(fieldPath.in((Collection<?>) fieldValue));
                    }
                    return null;

                case IS_TRUE:
                    return cb.equal(fieldPath, true);

                case IS_FALSE:
                    return cb.equal(fieldPath, false);

                case BETWEEN:
                    // Needs an Object array of exactly two bounds, both inclusive under JPA
                    // between, so {1, 10} matches 1 through 10; any other shape returns null.
                    if (fieldValue instanceof Object[] && ((Object[]) fieldValue).length == 2) {
                        Object[] values = (Object[]) fieldValue;
                        return cb.between((Expression<Comparable>) (Expression<?>) fieldPath,
                                (Comparable) values[0], (Comparable) values[1]);
                    }
                    return null;

                default:
                    log.warn("不支持的匹配类型: {}", matchType);
                    return null;
            }
        } catch (Exception e) {
            log.error("创建Predicate时发生错误，字段: {}, 匹配类型: {}, 值: {}",
                    fieldPath, matchType, fieldValue, e);
            return null;
        }
    }

    /**
     * 根据FieldMatch注解创建Predicate
     */
    private static Predicate createPredicate(CriteriaBuilder cb,
                                             Path<Object> fieldPath,
                                             Object fieldValue,
                                             FieldMatch fieldMatch) {
        // Passes the annotation's own match type and case flag, bypassing the type-based defaults.
        return createPredicateWithConfig(cb, fieldPath, fieldValue,
                fieldMatch.matchType(), fieldMatch.ignoreCase());
    }

    /**
     * 检查是否应该跳过字段
     */
    private static boolean shouldSkipField(Field field) {
        // Static or transient modifiers, JPA @Transient and the name serialVersionUID each mark a
        // field that never becomes a condition; checked on every build because the metadata cache
        // keeps these fields.
        int modifiers = field.getModifiers();

        // 跳过静态字段
        if (Modifier.isStatic(modifiers)) {
            return true;
        }

        // 跳过transient字段
        if (Modifier.isTransient(modifiers)) {
            return true;
        }

        // 跳过JPA @Transient字段
        if (field.getAnnotation(Transient.class) != null) {
            return true;
        }

        // 跳过serialVersionUID
        if ("serialVersionUID".equals(field.getName())) {
            return true;
        }

        return false;
    }

    /**
     * 获取嵌套字段路径
     */
    private static Path<Object> getNestedPath(Root<?> root, String fieldName) {
        // A plain name goes straight to root.get; a dotted one takes one get per segment, so
        // "dept.name" becomes root.get("dept").get("name").
        if (!fieldName.contains(".")) {
            return root.get(fieldName);
        }

        String[] parts = fieldName.split("\\.");
        Path<Object> path = root.get(parts[0]);

        for (int i = 1; i < parts.length; i++) {
            path = path.get(parts[i]);
        }

        return path;
    }

    /**
     * 优化的字段存在性检查
     */
    private static boolean entityFieldExistsOptimized(Class<?> entityClass, String fieldName) {
        try {
            if (fieldName.contains(".")) {
                // 处理嵌套字段
                String[] parts = fieldName.split("\\.");
                // currentClass follows each segment's declared type while the key grows by one
                // segment: for User and "dept.name", key a.b.User.dept looks up dept in User, then
                // a.b.User.dept.name looks up name in dept's declared type.
                Class<?> currentClass = entityClass;
                StringBuilder pathBuilder = new StringBuilder(entityClass.getName());

                for (String part : parts) {
                    pathBuilder.append(".").append(part);
                    String pathCacheKey = pathBuilder.toString();

                    // 尝试从嵌套字段缓存中获取
                    Class<?> cachedType = NESTED_FIELD_CACHE.get(pathCacheKey);
                    Field field;

                    // A cached entry holds the class the segment was found in, so the lookup
                    // starts there directly.
                    if (cachedType != null) {
                        // 使用缓存的类型
                        field = ReflectionUtils.findField(cachedType, part);
                    } else {
                        // 计算并缓存
                        field = ReflectionUtils.findField(currentClass, part);
                    }

                    // A missing segment ends the walk with false and caches nothing for that
                    // segment.
                    if (field == null) {
                        return false;
                    }

                    // 缓存嵌套字段的中间结果
                    if (cachedType == null) {
                        NESTED_FIELD_CACHE.put(pathCacheKey, currentClass);
                    }

                    // Uses the raw declared type, so a segment following a collection-typed
                    // attribute is searched in the collection class and reported missing.
                    currentClass = field.getType();
                }
                return true;
            } else {
                // ReflectionUtils.findField also searches superclasses, so attributes inherited
                // from a parent entity count as present.
                Field field = ReflectionUtils.findField(entityClass, fieldName);
                return field != null;
            }
        } catch (Exception e) {
            // A reflection failure counts as a missing attribute.
            return false;
        }
    }

    /**
     * 检查实体类中是否存在指定字段
     */
    private static boolean entityFieldExists(Class<?> entityClass, String fieldName) {
        return entityFieldExistsOptimized(entityClass, fieldName);
    }

    /**
     * 空值检查优化
     */
    private static boolean isEmptyValue(Object value) {
        // Numbers, booleans and primitive arrays such as int[] are never empty, so a primitive int
        // field holding 0 or a boolean holding false always becomes a condition.
        if (value == null) {
            return true;
        }
        if (value instanceof String) {
            return !StringUtils.hasText((String) value);
        }
        if (value instanceof Collection) {
            return ((Collection<?>) value).isEmpty();
        }
        if (value instanceof Object[]) {
            return ((Object[]) value).length == 0;
        }
        return false;
    }

    /**
     * 逻辑或查询Specification
     */
    public static <T> Specification<T> buildOrSpecification(Class<T> entityClass, Object dto) {
        // Only fields whose effective operator is OR are read; AND fields are ignored, and OR
        // fields name="a" and code="b" give name = a OR code = b.
        return (root, query, criteriaBuilder) -> {
            List<Predicate> predicates = new ArrayList<>();

            try {
                List<FieldInfo> fieldInfos = getDtoFieldInfos(dto.getClass());

                for (FieldInfo fieldInfo : fieldInfos) {
                    if (shouldSkipField(fieldInfo.field)) {
                        continue;
                    }

                    LogicalOperator logicalOperator = fieldInfo.hasAnnotation ?
                            fieldInfo.fieldMatch.logicalOperator() : fieldInfo.defaultLogicalOperator;

                    // 只处理标记为OR的字段
                    if (logicalOperator == LogicalOperator.OR) {
                        Object fieldValue = fieldInfo.field.get(dto);
                        processFieldOptimized(root, criteriaBuilder, predicates,
                                fieldInfo, fieldValue, entityClass);
                    }
                }
            } catch (Exception e) {
                log.error("构建OR Specification时发生错误", e);
                throw new RuntimeException("构建OR Specification失败", e);
            }

            // Returns null instead of a predicate when no OR field produced one.
            return predicates.isEmpty() ? null : criteriaBuilder.or(predicates.toArray(new Predicate[0]));
        };
    }

    /**
     * 混合AND/OR查询
     */
    public static <T> Specification<T> buildComplexSpecification(Class<T> entityClass, Object dto) {
        return (root, query, criteriaBuilder) -> {
            List<Predicate> andPredicates = new ArrayList<>();
            List<Predicate> orPredicates = new ArrayList<>();

            try {
                List<FieldInfo> fieldInfos = getDtoFieldInfos(dto.getClass());

                for (FieldInfo fieldInfo : fieldInfos) {
                    if (shouldSkipField(fieldInfo.field)) {
                        continue;
                    }

                    Object fieldValue = fieldInfo.field.get(dto);
                    LogicalOperator logicalOperator = fieldInfo.hasAnnotation ?
                            fieldInfo.fieldMatch.logicalOperator() : fieldInfo.defaultLogicalOperator;

                    if (logicalOperator == LogicalOperator.OR) {
                        processFieldOptimized(root, criteriaBuilder, orPredicates,
                                fieldInfo, fieldValue, entityClass);
                    } else {
                        processFieldOptimized(root, criteriaBuilder, andPredicates,
                                fieldInfo, fieldValue, entityClass);
                    }
                }
            } catch (Exception e) {
                log.error("构建复杂Specification时发生错误", e);
                throw new RuntimeException("构建复杂Specification失败", e);
            }

            // 组合AND和OR条件
            Predicate andPredicate = andPredicates.isEmpty() ? null :
                    criteriaBuilder.and(andPredicates.toArray(new Predicate[0]));
            Predicate orPredicate = orPredicates.isEmpty() ? null :
                    criteriaBuilder.or(orPredicates.toArray(new Predicate[0]));

            // AND fields status=1, type=2 with OR fields name="a", code="b" give status = 1 AND
            // type = 2 AND (name = a OR code = b); an empty group leaves the other alone, and both
            // empty give null.
            if (andPredicate != null && orPredicate != null) {
                return criteriaBuilder.and(andPredicate, orPredicate);
            } else if (andPredicate != null) {
                return andPredicate;
            } else if (orPredicate != null) {
                return orPredicate;
            } else {
                return null;
            }
        };
    }

    // ================= 缓存管理方法 =================

    /**
     * 清理所有缓存
     */
    public static void clearCache() {
        // All three maps are refilled lazily on later builds; they grow with each new query class
        // and entity path until cleared.
        ENTITY_FIELD_CACHE.clear();
        DTO_FIELD_CACHE.clear();
        NESTED_FIELD_CACHE.clear();
        log.debug("DynamicSpecificationBuilder 缓存已清理");
    }

    /**
     * 清理特定实体类的缓存
     */
    public static void clearEntityCache(Class<?> entityClass) {
        String entityName = entityClass.getName();

        // Removes existence and nested-path entries by key prefix; query-class metadata does not
        // depend on the entity and stays.
        ENTITY_FIELD_CACHE.entrySet().removeIf(entry ->
                entry.getKey().startsWith(entityName + "."));

        NESTED_FIELD_CACHE.entrySet().removeIf(entry ->
                entry.getKey().startsWith(entityName + "."));

        log.debug("实体类 {} 的缓存已清理", entityClass.getSimpleName());
    }

    /**
     * 清理特定DTO类的缓存
     */
    public static void clearDtoCache(Class<?> dtoClass) {
        // Only that query class's field list goes; entity existence entries are untouched.
        DTO_FIELD_CACHE.remove(dtoClass);
        log.debug("DTO类 {} 的缓存已清理", dtoClass.getSimpleName());
    }

    /**
     * 获取缓存统计信息
     */
    public static Map<String, Object> getCacheStats() {
        // Reports entry counts only, not contents.
        Map<String, Object> stats = new HashMap<>();
        stats.put("entityFieldCacheSize", ENTITY_FIELD_CACHE.size());
        stats.put("dtoFieldCacheSize", DTO_FIELD_CACHE.size());
        stats.put("nestedFieldCacheSize", NESTED_FIELD_CACHE.size());
        return stats;
    }

    /**
     * 预热缓存
     */
    public static void warmupCache(Class<?>... entityClasses) {
        // Pre-fills existence entries for the entity's own declared fields, which are always
        // found, so only single-segment names are warmed; nested paths and inherited names are
        // still computed on first use. A failing class is logged and the rest continue.
        for (Class<?> entityClass : entityClasses) {
            try {
                // 预热实体字段缓存
                Field[] fields = entityClass.getDeclaredFields();
                for (Field field : fields) {
                    String fieldName = field.getName();
                    String cacheKey = entityClass.getName() + "." + fieldName;
                    ENTITY_FIELD_CACHE.computeIfAbsent(cacheKey, k ->
                            entityFieldExistsOptimized(entityClass, fieldName));
                }
            } catch (Exception e) {
                log.warn("预热缓存时发生错误，实体类: {}", entityClass.getSimpleName(), e);
            }
        }
        log.debug("缓存预热完成，处理了 {} 个实体类", entityClasses.length);
    }

    /**
     * 批量处理DTO列表
     */
    public static <T> Specification<T> buildSpecificationForBatch(Class<T> entityClass, List<Object> dtoList) {
        // Each query object's predicates are AND-ed and the objects OR-ed, so {name=a} and
        // {name=b, age=3} give name = a OR (name = b AND age = 3).
        return (root, query, criteriaBuilder) -> {
            List<Predicate> allPredicates = new ArrayList<>();

            for (Object dto : dtoList) {
                try {
                    List<FieldInfo> fieldInfos = getDtoFieldInfos(dto.getClass());
                    List<Predicate> dtoPredicates = new ArrayList<>();

                    for (FieldInfo fieldInfo : fieldInfos) {
                        if (shouldSkipField(fieldInfo.field)) {
                            continue;
                        }

                        Object fieldValue = fieldInfo.field.get(dto);
                        processFieldOptimized(root, criteriaBuilder, dtoPredicates,
                                fieldInfo, fieldValue, entityClass);
                    }

                    // An object with no usable fields adds no group, so it cannot widen the OR to
                    // match everything.
                    if (!dtoPredicates.isEmpty()) {
                        allPredicates.add(criteriaBuilder.and(dtoPredicates.toArray(new Predicate[0])));
                    }
                } catch (Exception e) {
                    // Unlike the other builders, a failing object is logged and skipped while the
                    // rest still contribute.
                    log.error("批量处理DTO时发生错误", e);
                }
            }

            // Null when no object produced any condition.
            return allPredicates.isEmpty() ? null :
                    criteriaBuilder.or(allPredicates.toArray(new Predicate[0]));
        };
    }
}
