/*
 * Parses targeting conditions from JSON, writes them back to JSON, and evaluates them against an
 * EvaluationContext to true, false, or null when the outcome cannot be decided. Each condition
 * pairs an operator with a value whose shape is set by a static operator-to-kind table: scalar,
 * list, set, map, child conditions, or a lookup key. It may also carry an attribute source that
 * supplies the value being tested. evaluate dispatches on the kind to comparison, membership,
 * intersection, view matching, boolean combination of children, or resolver lookups. URL templates
 * for property-sourced conditions are filled with parameters and a timestamp to collect keys. Most
 * loops stop early while the public static disabled flag is set.
 */
package com.apptimize;

import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * No method here reassigns a field after construction, so a condition built by fromJson keeps its
 * kind, operator and value for its whole life.
 */
public class Condition {
    /**
     * Assigned in the static block after the strings table, and passed as the tag to every Logger
     * call in the class.
     */
    static final String TAG;
    /**
     * Filled once in the static block and only read afterwards; kindOf turns any operator missing
     * from it into INVALID, which evaluate answers with null.
     */
    private static final Map<Operator, ValueKind> kindsByOperator = new HashMap<>();
    /**
     * Compiled once and shared; compareVersions creates its own Matcher objects per call, so no
     * match state is shared between calls.
     */
    private static final Pattern numberPattern;
    /**
     * Selects which branch of fromJson, toJson and evaluate handles value, and so which runtime
     * type value must have.
     */
    private ValueKind kind;
    /**
     * May be null; the scalar, list, set and map kinds then evaluate to null, and resolveValue
     * requires it to be present.
     */
    private AttributeCondition attribute;
    private Operator operator;
    /**
     * Holds an unmodifiable List of Condition for COMPOUND, an unmodifiable List of String, Number
     * or null for LIST, an unmodifiable Set of String for SET, and an unmodifiable Map for MAP.
     * For other kinds it holds the raw JSON value. It may be null in every kind.
     */
    private Object value;
    /**
     * fromJson hands the same queue to ContextSource attributes and to every nested child it
     * parses.
     */
    private TaskQueue taskQueue;
    /**
     * Public and mutable across all instances; while true, most loops in parsing, serialization,
     * filtering and evaluation stop after their current element and return partial results.
     */
    public static boolean disabled = false;
    /**
     * Message texts and JSON keys, read by fixed index everywhere in the class, so entries must
     * keep their positions.
     */
    private static final String[] strings;

    static {
        // Each entry is run through decode and stored at the same index in strings, which keeps
        // the one-to-one positions the rest of the class indexes by.
        String[] encoded = {
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", ""
        };
        strings = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++) {
            strings[i] = decode(encoded[i]);
        }
        // Set here rather than at declaration, because a static final field without an initializer
        // must be assigned exactly once in a static block.
        TAG = Condition.class.getSimpleName();
        // Nine comparison operators take one value, IN and NOT_IN an ordered list, INTERSECTS a
        // set, VIEW_MATCHES a map, five logical operators take child conditions, and six lookup
        // operators take a key name.
        kindsByOperator.put(Operator.EQUALS, ValueKind.SCALAR);
        kindsByOperator.put(Operator.NOT_EQUALS, ValueKind.SCALAR);
        kindsByOperator.put(Operator.MATCHES_REGEX, ValueKind.SCALAR);
        kindsByOperator.put(Operator.NOT_MATCHES_REGEX, ValueKind.SCALAR);
        kindsByOperator.put(Operator.GREATER_THAN, ValueKind.SCALAR);
        kindsByOperator.put(Operator.GREATER_THAN_OR_EQUAL, ValueKind.SCALAR);
        kindsByOperator.put(Operator.LESS_THAN, ValueKind.SCALAR);
        kindsByOperator.put(Operator.LESS_THAN_OR_EQUAL, ValueKind.SCALAR);
        kindsByOperator.put(Operator.IS_TRUE, ValueKind.SCALAR);
        kindsByOperator.put(Operator.VIEW_MATCHES, ValueKind.MAP);
        kindsByOperator.put(Operator.IN, ValueKind.LIST);
        kindsByOperator.put(Operator.NOT_IN, ValueKind.LIST);
        kindsByOperator.put(Operator.INTERSECTS, ValueKind.SET);
        kindsByOperator.put(Operator.AND, ValueKind.COMPOUND);
        kindsByOperator.put(Operator.OR, ValueKind.COMPOUND);
        kindsByOperator.put(Operator.NOT, ValueKind.COMPOUND);
        kindsByOperator.put(Operator.RESULT_NULL, ValueKind.COMPOUND);
        kindsByOperator.put(Operator.RESULT_NOT_NULL, ValueKind.COMPOUND);
        kindsByOperator.put(Operator.VALUE_NULL, ValueKind.LOOKUP);
        kindsByOperator.put(Operator.VALUE_NOT_NULL, ValueKind.LOOKUP);
        kindsByOperator.put(Operator.KEY_EXISTS, ValueKind.LOOKUP);
        kindsByOperator.put(Operator.KEY_NOT_EXISTS, ValueKind.LOOKUP);
        kindsByOperator.put(Operator.RECOGNIZED_OPERATOR, ValueKind.LOOKUP);
        kindsByOperator.put(Operator.UNRECOGNIZED_OPERATOR, ValueKind.LOOKUP);
        // Compiled once from decoded text and used only by compareVersions.
        numberPattern = Pattern.compile(decode(""));
    }

    // Reverses the character-wise XOR applied to the string constants.
    private static String decode(String encoded) {
        // The key cycles with period five by character position: index 7 uses the key for position
        // 7 % 5 = 2, which is 93. XOR with the same key is its own inverse, so applying the method
        // twice returns the input.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 88;
                    break;
                case 1:
                    key = 59;
                    break;
                case 2:
                    key = 93;
                    break;
                case 3:
                    key = 95;
                    break;
                default:
                    key = 29;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // intern returns the canonical instance, so equal decoded texts share one String object.
        return new String(chars).intern();
    }

    /**
     * No check ties value to kind here; evaluation and toJson cast value by kind, so callers must
     * supply the matching shape or a ClassCastException appears later.
     */
    Condition(ValueKind kind, AttributeCondition attribute, Operator operator, Object value, TaskQueue taskQueue) {
        this.kind = kind;
        this.attribute = attribute;
        this.operator = operator;
        this.value = value;
        this.taskQueue = taskQueue;
    }

    /**
     * Reads up to five attribute-source names; a later name overwrites the source chosen from an
     * earlier one. The count check below still rejects any object that names more than one source.
     * Any failure, including a checked JSONException, reaches the caller unchanged through
     * sneakyThrow even though no throws clause is declared.
     */
    public static Condition fromJson(JSONObject json, TaskQueue taskQueue) {
        try {
            AttributeCondition namedAttribute;
            // optString with a null fallback returns null when the key is missing or holds JSON
            // null, and otherwise returns the value's string form, so a numeric entry still counts
            // as a name.
            String appAttributeName = json.optString(strings[42], null);
            if (appAttributeName != null) {
                namedAttribute = new NamedAttributeCondition(appAttributeName);
            } else {
                namedAttribute = null;
            }
            String eventAttributeName = json.optString(strings[44], null);
            if (eventAttributeName != null) {
                namedAttribute = new EventSource(eventAttributeName);
            }
            String stringsAttributeName = json.optString(strings[54], null);
            if (stringsAttributeName != null) {
                namedAttribute = new StringAttributeCondition(stringsAttributeName);
            }
            String contextName = json.optString(strings[47], null);
            if (contextName != null) {
                namedAttribute = new ContextSource(contextName, taskQueue);
            }
            String propertyName = json.optString(strings[43], null);
            if (propertyName != null) {
                namedAttribute = new PropertySource(propertyName);
            }
            Object value;
            // optString without a fallback yields an empty string for a missing key; an operator
            // absent from kindsByOperator, such as UNRECOGNIZED, makes kind INVALID and sends
            // value down the generic branch.
            Operator operator = parseOperator(json.optString(strings[53]));
            ValueKind kind = kindOf(operator);
            if (kind == ValueKind.COMPOUND) {
                // A missing or non-array children entry leaves value null, which evaluateList
                // answers with null.
                JSONArray nestedJsons = json.optJSONArray(strings[46]);
                if (nestedJsons == null) {
                    value = null;
                } else {
                    ArrayList<Condition> children = new ArrayList<>();
                    int i = 0;
                    while (i != nestedJsons.length()) {
                        // Recursion parses each nested object; a child that fails to parse is kept
                        // as a null placeholder so positions stay aligned. AND and OR later treat
                        // that null as undecided, and toJson writes it as JSON null.
                        try {
                            children.add(fromJson(nestedJsons.getJSONObject(i), taskQueue));
                        } catch (Exception e) {
                            children.add(null);
                        }
                        i++;
                        if (disabled) {
                            break;
                        }
                    }
                    // The list is wrapped before storing so the children cannot be changed through
                    // value.
                    value = Collections.unmodifiableList(children);
                }
            } else {
                if (kind == ValueKind.LIST) {
                    JSONArray listArray = json.optJSONArray(strings[45]);
                    if (listArray == null) {
                        value = null;
                    } else {
                        ArrayList<Object> items = new ArrayList<>();
                        int i = 0;
                        while (i != listArray.length()) {
                            // Only strings and numbers are kept; a boolean, object or array
                            // becomes a null entry. matchList turns a null entry into a null
                            // result unless some entry matches.
                            if (listArray.isNull(i)) {
                                items.add(null);
                            } else {
                                Object item = listArray.get(i);
                                if ((item instanceof String) || (item instanceof Number)) {
                                    items.add(listArray.get(i));
                                } else {
                                    items.add(null);
                                }
                            }
                            i++;
                            if (disabled) {
                                break;
                            }
                        }
                        value = Collections.unmodifiableList(items);
                    }
                } else {
                    // The nested tests branch four ways: SET with INTERSECTS gives a string set,
                    // MAP with VIEW_MATCHES gives a map, SCALAR or LOOKUP gives one value, and any
                    // other kind, including INVALID, gives the raw value.
                    if (kind != ValueKind.SET || operator != Operator.INTERSECTS) {
                        if (kind != ValueKind.MAP || operator != Operator.VIEW_MATCHES) {
                            if (kind != ValueKind.SCALAR && kind != ValueKind.LOOKUP) {
                                Logger.debug(TAG, strings[55]);
                                // opt returns null for a missing key, so an INVALID condition may
                                // end up with a null value.
                                value = json.opt(strings[56]);
                            } else if (!json.isNull(strings[52])) {
                                value = json.get(strings[48]);
                                // A JSON boolean target is dropped to null here; for IS_TRUE,
                                // compare then returns the attribute's own boolean.
                                if (!(value instanceof String) && !(value instanceof Number)) {
                                    value = null;
                                }
                            } else {
                                value = null;
                            }
                        } else {
                            JSONObject mapObject = json.optJSONObject(strings[51]);
                            if (mapObject == null) {
                                value = null;
                            } else {
                                value = Collections.unmodifiableMap(DeviceIds.castValues(JsonMaps.toMap(mapObject), String.class));
                            }
                        }
                    } else {
                        JSONArray setArray = json.optJSONArray(strings[50]);
                        if (setArray == null) {
                            value = null;
                        } else {
                            // JSON nulls and unsupported items all collapse into a single null
                            // element, since a HashSet keeps one copy of each value. Numbers are
                            // stored by their toString form: JSON 42 becomes "42" and would
                            // intersect an attribute set holding the string "42".
                            HashSet<String> stringSet = new HashSet<>();
                            int i = 0;
                            while (i != setArray.length()) {
                                if (setArray.isNull(i)) {
                                    stringSet.add(null);
                                } else {
                                    Object item = setArray.get(i);
                                    if (item instanceof String) {
                                        stringSet.add((String) setArray.get(i));
                                    } else if ((item instanceof Integer) || (item instanceof Number)) {
                                        stringSet.add(setArray.get(i).toString());
                                    } else {
                                        stringSet.add(null);
                                    }
                                }
                                i++;
                                if (disabled) {
                                    break;
                                }
                            }
                            value = Collections.unmodifiableSet(stringSet);
                        }
                    }
                }
            }
            // Runs after the value has been parsed, so a malformed value surfaces before a source
            // conflict does.
            int inputSources = DeviceIds.countNonNull(appAttributeName, eventAttributeName, stringsAttributeName, contextName, propertyName);
            if (inputSources > 1) {
                throw new JSONException(strings[49]);
            }
            return new Condition(kind, namedAttribute, operator, value, taskQueue);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * The attribute writes its own keys first, then the operator name is added. The value is
     * written under a key chosen by kind, and a null value leaves the value key out entirely. SET
     * output order follows HashSet iteration, so array order is not stable between runs.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject result = new JSONObject();
        if (this.attribute != null) {
            this.attribute.writeJson(result);
        }
        // operatorName logs an error for UNRECOGNIZED but still returns a name, so serialization
        // continues.
        result.put(strings[3], operatorName(this.operator));
        if (this.value != null) {
            if (this.kind == ValueKind.COMPOUND) {
                List<Condition> list = (List<Condition>) this.value;
                JSONArray listObject = new JSONArray();
                int i = 0;
                while (i != list.size()) {
                    // Null placeholders from failed child parses are written as JSON null so child
                    // positions survive a round trip.
                    if (list.get(i) == null) {
                        listObject.put(JSONObject.NULL);
                    } else {
                        // Recurses, so output depth equals the nesting depth of the condition
                        // tree.
                        listObject.put(list.get(i).toJson());
                    }
                    i++;
                    if (disabled) {
                        break;
                    }
                }
                result.put(strings[6], listObject);
            } else if (this.kind == ValueKind.LIST) {
                List<Object> values = (List<Object>) this.value;
                JSONArray stringListObject = new JSONArray();
                Iterator<Object> it = values.iterator();
                while (it.hasNext()) {
                    Object item = it.next();
                    stringListObject.put(item);
                    if (disabled) {
                        break;
                    }
                }
                result.put(strings[5], stringListObject);
            } else if (this.kind == ValueKind.SET) {
                Set<Object> set = (Set<Object>) this.value;
                JSONArray setObject = new JSONArray();
                Iterator<Object> it = set.iterator();
                while (it.hasNext()) {
                    Object item = it.next();
                    setObject.put(item);
                    if (disabled) {
                        break;
                    }
                }
                result.put(strings[4], setObject);
            } else if (this.kind == ValueKind.MAP && this.operator == Operator.VIEW_MATCHES) {
                Map<String, Object> map = (Map) this.value;
                // The JSONObject constructor copies the map's entries into a new object.
                result.put(strings[7], new JSONObject(map));
            } else {
                // Covers SCALAR, LOOKUP and INVALID kinds, writing the stored String, Number or
                // raw JSON value directly.
                result.put(strings[8], this.value);
            }
        }
        return result;
    }

    /**
     * Every element must be non-null, because toJson is called on each one without a check.
     */
    public static JSONArray toJsonArray(List<Condition> conditions) throws JSONException {
        JSONArray array = new JSONArray();
        Iterator<Condition> it = conditions.iterator();
        while (it.hasNext()) {
            Condition item = it.next();
            array.put(item.toJson());
            if (disabled) {
                break;
            }
        }
        return array;
    }

    /**
     * Only SCALAR and LIST conditions produce a snapshot; other kinds return null, which the
     * collection overload skips. The resolved attribute value is added to the plain JSON. If that
     * value is null, org.json's put removes the key instead of storing null. A non-null attribute
     * is required, since resolveValue dereferences it.
     */
    public JSONObject toJson(EvaluationContext ctx) throws JSONException {
        if (this.kind != ValueKind.SCALAR && this.kind != ValueKind.LIST) {
            return null;
        }
        JSONObject result = toJson();
        result.put(strings[69], resolveValue(ctx));
        return result;
    }

    /**
     * Only a definite true counts; false and null both leave a condition out. Condition does not
     * override equals or hashCode, so the set holds distinct instances by identity.
     */
    public static Set<Condition> filterMatching(List<Condition> conditions, EvaluationContext ctx) {
        HashSet<Condition> result = new HashSet<>();
        Iterator<Condition> it = conditions.iterator();
        while (it.hasNext()) {
            Condition c = it.next();
            Boolean match = c.evaluate(ctx);
            if (match != null && match.booleanValue()) {
                result.add(c);
            }
            if (disabled) {
                break;
            }
        }
        return result;
    }

    /**
     * Evaluates every condition once through filterMatching, then keeps the rest. Example: results
     * true, null, false return the second and third conditions. If disabled stops filterMatching
     * early, unevaluated conditions land in this set.
     */
    public static Set<Condition> filterNotMatching(List<Condition> conditions, EvaluationContext ctx) {
        HashSet<Condition> result = new HashSet<>(conditions);
        result.removeAll(filterMatching(conditions, ctx));
        return result;
    }

    /**
     * Conditions of kinds without a snapshot are omitted rather than written as JSON null.
     */
    public static JSONArray toJsonArray(Collection<Condition> conditions, EvaluationContext ctx) throws JSONException {
        JSONArray array = new JSONArray();
        Iterator<Condition> it = conditions.iterator();
        while (it.hasNext()) {
            Condition item = it.next();
            JSONObject conditionObject = item.toJson(ctx);
            if (conditionObject != null) {
                array.put(conditionObject);
            }
            if (disabled) {
                break;
            }
        }
        return array;
    }

    /**
     * Returns null whenever the answer is undecided: INVALID kind, missing attribute, an attribute
     * value that resolves to null, or a type mismatch deeper down. isVersion comes from the
     * attribute and switches string comparisons to version order.
     */
    public Boolean evaluate(EvaluationContext ctx) {
        if (this.kind == ValueKind.INVALID) {
            Logger.debug(TAG, strings[21]);
            return null;
        }
        if (this.kind == ValueKind.SCALAR || this.kind == ValueKind.LIST || this.kind == ValueKind.MAP || this.kind == ValueKind.SET) {
            if (this.attribute == null) {
                Logger.notice(TAG, strings[20]);
                return null;
            }
            boolean isVersion = this.attribute.isVersion(ctx);
            Object attrValue = resolveValue(ctx);
            if (attrValue == null) {
                return null;
            }
            if (this.kind == ValueKind.SCALAR) {
                return matchSingle(attrValue, isVersion);
            }
            if (this.kind == ValueKind.LIST) {
                return matchList(attrValue, isVersion);
            }
            if (this.kind == ValueKind.SET) {
                return matchSet(attrValue);
            }
            // Only MAP remains among the four value kinds at this point.
            return matchMap(attrValue);
        }
        if (this.kind == ValueKind.COMPOUND) {
            return evaluateList(ctx);
        }
        if (this.kind == ValueKind.LOOKUP) {
            // Lookup kinds ignore the attribute and query the context's resolver, using value as
            // the key.
            return evaluateWith(ctx.getValueResolver());
        }
        // Reached only for a kind not handled above; it logs a warning and yields null.
        Logger.warn(TAG, strings[22] + this.kind);
        return null;
    }

    /**
     * Called only from evaluate, which already returns null for a null attribute value before
     * reaching here.
     */
    private Boolean matchSingle(Object attrValue, boolean isVersion) {
        if (this.kind != ValueKind.SCALAR) {
            throw new IllegalStateException();
        }
        if (attrValue == null) {
            Logger.debug(TAG, strings[82]);
            return null;
        }
        return compare(attrValue, this.operator, this.value, isVersion);
    }

    /**
     * First tries to bring both sides to one type. A numeric attribute converts a String target
     * with Double.valueOf, and a String attribute becomes a Double when the target is a Number. A
     * failed parse leaves the value as it was, and the type checks below then return null.
     * Example: attribute "3.5" with target 3 becomes 3.5 against 3.0, and compareDouble decides.
     */
    private static Boolean compare(Object attrValue, Operator operator, Object targetValue, boolean isVersion) {
        if (attrValue == null) {
            return null;
        }
        if (attrValue instanceof Number) {
            try {
                if (targetValue instanceof String) {
                    targetValue = Double.valueOf((String) targetValue);
                }
            } catch (NumberFormatException e) {
            }
        }
        if (attrValue instanceof String) {
            try {
                if (targetValue instanceof Number) {
                    // Example: attribute "abc" with target 7 stays a String, and because the
                    // target is not a String the method logs an error and returns null.
                    attrValue = Double.valueOf((String) attrValue);
                }
            } catch (NumberFormatException e) {
            }
        }
        if (attrValue instanceof String) {
            if (targetValue == null) {
                Logger.error(TAG, strings[12]);
                return null;
            }
            if (!(targetValue instanceof String)) {
                Logger.error(TAG, strings[11] + targetValue + strings[19] + targetValue.getClass() + strings[16]);
                return null;
            }
            return compareString((String) attrValue, operator, (String) targetValue, isVersion);
        }
        if (attrValue instanceof Number) {
            if (targetValue == null) {
                Logger.error(TAG, strings[9]);
                return null;
            }
            if (!(targetValue instanceof Number)) {
                Logger.error(TAG, strings[17] + targetValue + strings[14] + targetValue.getClass() + strings[15]);
                return null;
            }
            return compareDouble(((Number) attrValue).doubleValue(), operator, ((Number) targetValue).doubleValue());
        }
        // With no target, only IS_TRUE is answered, by returning the attribute itself. A String
        // target compares as true when it equals strings[10] and as false when it equals
        // strings[13]; any other text logs an error and returns null.
        if (attrValue instanceof Boolean) {
            if (targetValue == null) {
                if (operator == Operator.IS_TRUE) {
                    return (Boolean) attrValue;
                }
                return null;
            }
            if (!(attrValue instanceof Boolean)) {
                return null;
            }
            if (!(targetValue instanceof String)) {
                return null;
            }
            String targetString = (String) targetValue;
            if (targetString.equals(strings[10])) {
                boolean target = true;
                return compareBoolean(((Boolean) attrValue).booleanValue(), operator, target);
            }
            if (targetString.equals(strings[13])) {
                boolean target = false;
                return compareBoolean(((Boolean) attrValue).booleanValue(), operator, target);
            }
            Logger.error(TAG, strings[18] + targetValue);
            return null;
        }
        // Attribute types other than String, Number and Boolean, such as collections, give null.
        return null;
    }

    /**
     * Only EQUALS is defined for booleans; every other operator logs an error and yields null.
     */
    private static Boolean compareBoolean(boolean attrValue, Operator operator, boolean targetValue) {
        Logger.verbose(TAG, strings[31] + operatorName(operator) + strings[30] + attrValue + strings[32] + targetValue);
        if (operator == Operator.EQUALS) {
            return Boolean.valueOf(attrValue == targetValue);
        }
        Logger.error(TAG, strings[33] + operator);
        return null;
    }

    /**
     * Compares within a tolerance of 1e-8. Example: 0.1 + 0.2 against 0.3 differs by about
     * 5.5e-17, so EQUALS is true. For 5.000000001 against 5 the gap is 1e-9, so GREATER_THAN is
     * false while GREATER_THAN_OR_EQUAL is true. IS_TRUE and the regex operators fall to the final
     * null.
     */
    private static Boolean compareDouble(double attrValue, Operator operator, double targetValue) {
        Logger.verbose(TAG, strings[67] + operatorName(operator) + strings[66] + attrValue + strings[68] + targetValue);
        double real = attrValue - targetValue;
        double epsilon = 1e-08;
        if (operator == Operator.EQUALS) {
            return Boolean.valueOf(Math.abs(real) < epsilon);
        }
        if (operator == Operator.NOT_EQUALS) {
            return Boolean.valueOf(Math.abs(real) > epsilon);
        }
        if (operator == Operator.GREATER_THAN) {
            return Boolean.valueOf(real > epsilon);
        }
        if (operator == Operator.GREATER_THAN_OR_EQUAL) {
            return Boolean.valueOf(real > -epsilon);
        }
        if (operator == Operator.LESS_THAN) {
            return Boolean.valueOf(real < -epsilon);
        }
        if (operator != Operator.LESS_THAN_OR_EQUAL) {
            return null;
        }
        return Boolean.valueOf(real < epsilon);
    }

    private static Boolean compareString(String attrValue, Operator operator, String targetValue, boolean isVersion) {
        Logger.verbose(TAG, strings[37] + operatorName(operator) + strings[34] + attrValue + strings[36] + targetValue);
        // Regex operators are handled before the isVersion split, so they apply the same way to
        // version strings.
        if (operator == Operator.MATCHES_REGEX) {
            return matchesRegex(attrValue, targetValue);
        }
        if (operator == Operator.NOT_MATCHES_REGEX) {
            Boolean matches = matchesRegex(attrValue, targetValue);
            if (matches == null) {
                return null;
            }
            return Boolean.valueOf(!matches.booleanValue());
        }
        // Plain strings only support case-insensitive (in)equality; versions are compared numerically.
        if (!isVersion) {
            if (operator == Operator.EQUALS) {
                return Boolean.valueOf(attrValue.toLowerCase().equals(targetValue.toLowerCase()));
            }
            if (operator == Operator.NOT_EQUALS) {
                return Boolean.valueOf(!attrValue.toLowerCase().equals(targetValue.toLowerCase()));
            }
            return null;
        }
        // compareVersions returns -1, 0 or 1, and each ordering operator maps onto that result. A
        // component that cannot be parsed as an int throws NumberFormatException, which is logged
        // and answered with null.
        try {
            if (operator == Operator.EQUALS) {
                return Boolean.valueOf(compareVersions(attrValue, targetValue) == 0);
            }
            if (operator == Operator.NOT_EQUALS) {
                return Boolean.valueOf(compareVersions(attrValue, targetValue) != 0);
            }
            if (operator == Operator.GREATER_THAN) {
                return Boolean.valueOf(compareVersions(attrValue, targetValue) > 0);
            }
            if (operator == Operator.GREATER_THAN_OR_EQUAL) {
                return Boolean.valueOf(compareVersions(attrValue, targetValue) >= 0);
            }
            if (operator == Operator.LESS_THAN) {
                return Boolean.valueOf(compareVersions(attrValue, targetValue) < 0);
            }
            if (operator != Operator.LESS_THAN_OR_EQUAL) {
                return null;
            }
            return Boolean.valueOf(compareVersions(attrValue, targetValue) <= 0);
        } catch (NumberFormatException exc) {
            Logger.exception(TAG, strings[35], exc);
            return null;
        }
    }

    /**
     * matches requires the whole attribute to fit the pattern: regex "ab" against "xABy" is false,
     * but against "AB" is true because of CASE_INSENSITIVE. The pattern is compiled on every call,
     * and a syntax error logs and yields null.
     */
    private static Boolean matchesRegex(String attrValue, String regex) {
        try {
            Pattern pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
            return Boolean.valueOf(pattern.matcher(attrValue).matches());
        } catch (PatternSyntaxException exc) {
            Logger.severe(TAG, strings[1] + regex);
            return null;
        }
    }

    /**
     * Walks child conditions depth first; each leaf adds the URL built by resolveProperty when it
     * is non-null and non-empty. Duplicate URLs merge in the set. A null child placeholder would
     * be dereferenced here.
     */
    private void collectKeys(Set<String> result, EvaluationContext ctx) {
        if (this.value != null && this.kind == ValueKind.COMPOUND) {
            List<Condition> subconditions = (List) this.value;
            Iterator<Condition> it = subconditions.iterator();
            while (it.hasNext()) {
                Condition item = it.next();
                item.collectKeys(result, ctx);
                if (disabled) {
                    return;
                }
            }
            return;
        }
        String key = resolveProperty(ctx);
        if (key != null && "".compareTo(key) != 0) {
            result.add(key);
        }
    }

    /**
     * Attributes that are not a PropertySource yield null and add no key. A property name with no
     * URL template in the configuration throws ConfigException, which propagates unchanged to
     * getKeys callers.
     */
    private String resolveProperty(EvaluationContext ctx) {
        try {
            if (!(this.attribute instanceof PropertySource)) {
                return null;
            }
            PropertySource attr = (PropertySource) this.attribute;
            String name = attr.propertyName;
            String templateString = null;
            if (name != null) {
                templateString = (String) ctx.getConfiguration().getUrlTemplates().get(name);
            }
            if (templateString == null) {
                throw new ConfigException(strings[59]);
            }
            return buildUrl(templateString, ctx.getUrlParameters(), ctx.getTimestamp());
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Returns null when any template parameter is missing. Otherwise the filled text is parsed as
     * a URL, so a MalformedURLException propagates unchecked, and the timestamp is appended under
     * the name held at strings[0].
     */
    public static String buildUrl(String templateString, Map<String, Object> params, int timestamp) {
        try {
            String resolved = substitute(templateString, params);
            if (resolved == null) {
                return null;
            }
            URL url = new URL(resolved);
            return appendParams(url, strings[0], Integer.toString(timestamp)).toString();
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Each match's first group names a parameter, whose toString is URL-encoded before
     * replaceFirst inserts it. URLEncoder encodes $ and backslash, so the replacement never
     * contains group references. A token with no entry in params makes the whole result null, even
     * after earlier substitutions.
     */
    static String substitute(String templateString, Map<String, Object> params) {
        try {
            String response = templateString;
            Pattern pattern = Pattern.compile(strings[58]);
            Matcher matcher = pattern.matcher(response);
            while (matcher.find()) {
                String token = matcher.group(1);
                Object value = params.get(token);
                if (value == null) {
                    return null;
                }
                String encodedValue = URLEncoder.encode(value.toString(), strings[57]);
                response = matcher.replaceFirst(encodedValue);
                int size = encodedValue.length();
                // The next search starts just past the inserted text. Example: a match starting at
                // index 10 replaced by a 5-character encoding resumes the search at index 15 of
                // the new string.
                int end = matcher.start(0) + size;
                matcher = pattern.matcher(response);
                matcher.region(end, response.length());
                if (disabled) {
                    break;
                }
            }
            return response;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Name and value are URL-encoded separately, attached to the full URL text, and the result is
     * parsed again as a URL; a parse failure propagates unchecked.
     */
    static URL appendParams(URL url, String timestampName, String timestamp) {
        try {
            String query = url.getQuery();
            String prefix = (query == null || query.length() == 0) ? "" : "";
            StringBuilder sb = new StringBuilder();
            String encodedName = URLEncoder.encode(timestampName.toString(), strings[23]);
            String encodedValue = URLEncoder.encode(timestamp.toString(), strings[24]);
            String suffix = sb.append(prefix).append(encodedName).append("").append(encodedValue).toString();
            return new URL(url.toString() + suffix);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Builds a fresh set on each call, so callers may modify the result without affecting the
     * condition.
     */
    public Set<String> getKeys(EvaluationContext ctx) {
        Set<String> keys = new HashSet<>();
        collectKeys(keys, ctx);
        return keys;
    }

    /**
     * Walks the numeric matches of both strings in step, parsing each with Integer.parseInt; a
     * side that has run out of matches contributes 0. Example: components 1,4 against 1,5 return
     * -1 at the second step, and 1,4 against 1,4,2 return -1 at the third step because the missing
     * left component counts as 0. A component too large for an int throws NumberFormatException.
     */
    static int compareVersions(String left, String right) {
        Matcher leftMatcher = numberPattern.matcher(left);
        Matcher rightMatcher = numberPattern.matcher(right);
        boolean leftStatus = true;
        boolean rightStatus = true;
        while (true) {
            if (!leftStatus && !rightStatus) {
                return 0;
            }
            int l = 0;
            leftStatus = leftMatcher.find();
            if (leftStatus) {
                l = Integer.parseInt(leftMatcher.group());
            }
            int r = 0;
            rightStatus = rightMatcher.find();
            if (rightStatus) {
                r = Integer.parseInt(rightMatcher.group());
            }
            if (l < r) {
                return -1;
            }
            if (l > r) {
                return 1;
            }
            if (disabled) {
                return 0;
            }
        }
    }

    /**
     * Looks for a list entry equal to the attribute, first with equals and then with compare using
     * EQUALS. Example: attribute "10" against the list [10] fails equals (String against Integer),
     * but compare converts "10" to 10.0 and matches. Likewise "ABC" matches "abc" through the
     * case-insensitive string path. An empty list gives false, so IN is false and NOT_IN is true.
     */
    private Boolean matchList(Object attrValue, boolean isVersion) {
        if (this.kind != ValueKind.LIST) {
            throw new IllegalStateException();
        }
        if (this.value == null) {
            return null;
        }
        List<Object> values = (List) this.value;
        if (attrValue == null) {
            Logger.debug(TAG, strings[74]);
            return null;
        }
        Logger.verbose(TAG, strings[76] + operatorName(this.operator) + strings[77] + attrValue + strings[79] + values);
        Boolean isEqual = false;
        Iterator<Object> it = values.iterator();
        while (it.hasNext()) {
            Object value = it.next();
            if (value == null) {
                // A null entry marks the result undecided, but a later match still overwrites it
                // with true and stops the scan.
                isEqual = null;
                Logger.verbose(TAG, strings[72] + attrValue + strings[73]);
                continue;
            }
            if (attrValue.equals(value)) {
                isEqual = true;
                Logger.verbose(TAG, strings[78] + attrValue + strings[75] + value);
                if (!disabled) {
                    break;
                }
            }
            Boolean comparisonResult = compare(attrValue, Operator.EQUALS, value, isVersion);
            if (comparisonResult == null) {
                // An undecidable comparison also marks the result null; a later false comparison
                // leaves that null in place.
                isEqual = null;
                continue;
            }
            if (comparisonResult.booleanValue()) {
                isEqual = true;
                if (!disabled) {
                    break;
                }
            }
            if (disabled) {
                break;
            }
        }
        if (isEqual == null) {
            return null;
        }
        if (this.operator == Operator.NOT_IN) {
            // NOT_IN is the negation of a decided membership result, while an undecided null stays
            // null.
            return Boolean.valueOf(isEqual ? false : true);
        }
        if (this.operator == Operator.IN) {
            return isEqual;
        }
        return null;
    }

    /**
     * The attribute value must be a Set. Elements are compared with equals, so the string "42"
     * does not meet an Integer 42. An empty target set always gives false.
     */
    private Boolean matchSet(Object attrValue) {
        if (this.kind != ValueKind.SET) {
            throw new IllegalStateException();
        }
        if (this.value == null) {
            return null;
        }
        Set<Object> values = (Set) this.value;
        if (attrValue == null) {
            Logger.debug(TAG, strings[60]);
            return null;
        }
        Logger.verbose(TAG, strings[62] + operatorName(this.operator) + strings[61] + attrValue + strings[63] + values);
        Set<Object> attrSet = (Set) attrValue;
        // Intersects a copy so neither the stored set nor the attribute's set is modified.
        Set<Object> intersection = new HashSet<>(values);
        intersection.retainAll(attrSet);
        return new Boolean(!intersection.isEmpty());
    }

    /**
     * The attribute value must be a List of maps. The condition map and each list entry are
     * wrapped as ViewDescriptor objects, and the result is true at the first entry whose
     * comparison score is zero or more. An empty list gives false.
     */
    private Boolean matchMap(Object attrValue) {
        if (this.kind != ValueKind.MAP) {
            throw new IllegalStateException();
        }
        if (this.operator != Operator.VIEW_MATCHES) {
            Logger.notice(TAG, strings[87] + this.operator);
            return null;
        }
        if (this.value == null) {
            return null;
        }
        Map<String, Object> condition = (Map) this.value;
        List<Map<String, Object>> view = (List) attrValue;
        if (attrValue == null) {
            Logger.debug(TAG, strings[83]);
            return null;
        }
        Logger.verbose(TAG, strings[86] + operatorName(this.operator) + strings[85] + attrValue + strings[84] + condition);
        ViewDescriptor expected = new ViewDescriptor(condition);
        for (Map<String, Object> item : view) {
            ViewDescriptor actual = new ViewDescriptor(item);
            ComparisonOptions options = new ComparisonOptions();
            if (expected.compare(actual, options) >= 0) {
                return true;
            }
            if (disabled) {
                break;
            }
        }
        return false;
    }

    /**
     * Combines child results with three-valued logic: a null placeholder or a null child result
     * counts as undecided. A missing children list or an empty one yields null.
     */
    private Boolean evaluateList(EvaluationContext ctx) {
        if (this.kind != ValueKind.COMPOUND) {
            throw new IllegalStateException();
        }
        if (this.value == null) {
            return null;
        }
        List<Condition> children = (List) this.value;
        if (children.size() < 1) {
            Logger.info(TAG, strings[40]);
            return null;
        }
        // A false child ends the scan with false even after an earlier null. Example: true, null,
        // false gives false, while true, null gives null.
        if (this.operator == Operator.AND) {
            Boolean allTrue = true;
            for (Condition child : children) {
                if (child == null) {
                    allTrue = null;
                    continue;
                }
                Boolean match = child.evaluate(ctx);
                if (match == null) {
                    allTrue = null;
                    continue;
                }
                if (!match.booleanValue()) {
                    allTrue = false;
                    if (!disabled) {
                        return allTrue;
                    }
                }
                if (disabled) {
                    return allTrue;
                }
            }
            return allTrue;
        }
        // A true child ends the scan with true even after an earlier null. Example: null, true
        // gives true, while false, null gives null.
        if (this.operator == Operator.OR) {
            Boolean anyTrue = false;
            for (Condition child : children) {
                if (child == null) {
                    anyTrue = null;
                    continue;
                }
                Boolean match = child.evaluate(ctx);
                if (match == null) {
                    anyTrue = null;
                    continue;
                }
                if (match.booleanValue()) {
                    anyTrue = true;
                    if (!disabled) {
                        return anyTrue;
                    }
                }
                if (disabled) {
                    return anyTrue;
                }
            }
            return anyTrue;
        }
        // NOT requires exactly one child and passes an undecided child result through as null.
        if (this.operator == Operator.NOT) {
            if (children.size() != 1) {
                Logger.warn(TAG, strings[39]);
                return null;
            }
            Condition not = children.get(0);
            if (not == null) {
                return null;
            }
            Boolean negatedResult = not.evaluate(ctx);
            if (negatedResult == null) {
                return null;
            }
            return Boolean.valueOf(!negatedResult.booleanValue());
        }
        // These test whether the single child is undecided, counting a null placeholder as
        // undecided. Example: a child evaluating to false makes RESULT_NULL false and
        // RESULT_NOT_NULL true.
        if (this.operator == Operator.RESULT_NULL || this.operator == Operator.RESULT_NOT_NULL) {
            if (children.size() == 1) {
                Condition child = children.get(0);
                if (child == null) {
                    return Boolean.valueOf(this.operator == Operator.RESULT_NULL);
                }
                Boolean childResult = child.evaluate(ctx);
                if (childResult == null) {
                    return Boolean.valueOf(this.operator == Operator.RESULT_NULL);
                }
                return Boolean.valueOf(this.operator != Operator.RESULT_NULL);
            }
            Logger.warn(TAG, strings[41] + operatorName(this.operator) + strings[38]);
            return null;
        }
        return null;
    }

    /**
     * A String value is used as the key. VALUE_NULL is true when the key is missing, resolves to
     * null, or its resolver throws. The two operator-name checks parse the value itself and never
     * consult the resolver. Any other value, such as a number, counts as no key.
     */
    private Boolean evaluateWith(ValueResolver resolver) {
        if (this.value != null && this.value instanceof String) {
            if (this.operator == Operator.VALUE_NULL) {
                return Boolean.valueOf(lookupValue((String) this.value, resolver) == null);
            }
            if (this.operator == Operator.VALUE_NOT_NULL) {
                return Boolean.valueOf(lookupValue((String) this.value, resolver) != null);
            }
            if (this.operator == Operator.KEY_EXISTS) {
                return hasValue((String) this.value, resolver);
            }
            if (this.operator == Operator.KEY_NOT_EXISTS) {
                return Boolean.valueOf(!hasValue((String) this.value, resolver));
            }
            if (this.operator == Operator.RECOGNIZED_OPERATOR) {
                return Boolean.valueOf(parseOperator((String) this.value) != Operator.UNRECOGNIZED);
            }
            if (this.operator == Operator.UNRECOGNIZED_OPERATOR) {
                return Boolean.valueOf(parseOperator((String) this.value) == Operator.UNRECOGNIZED);
            }
            Logger.error(TAG, strings[81] + operatorName(this.operator));
            return null;
        }
        // With no usable key, the negative checks answer true and the positive ones answer false,
        // so a numeric value makes KEY_EXISTS false.
        if (this.operator == Operator.VALUE_NULL || this.operator == Operator.KEY_NOT_EXISTS || this.operator == Operator.UNRECOGNIZED_OPERATOR) {
            return Boolean.TRUE;
        }
        if (this.operator == Operator.VALUE_NOT_NULL || this.operator == Operator.KEY_EXISTS || this.operator == Operator.RECOGNIZED_OPERATOR) {
            return Boolean.FALSE;
        }
        Logger.error(TAG, strings[80] + operatorName(this.operator));
        return null;
    }

    /**
     * Throws for compound and lookup kinds, which never read an attribute, and requires a non-null
     * attribute. A null result triggers the attribute's logTrace before it is returned to the
     * caller.
     */
    private Object resolveValue(EvaluationContext ctx) {
        if (this.kind != ValueKind.SCALAR && this.kind != ValueKind.LIST && this.kind != ValueKind.MAP && this.kind != ValueKind.SET) {
            throw new IllegalStateException(strings[2]);
        }
        Object value = this.attribute.getValue(ctx);
        if (value == null) {
            this.attribute.logTrace();
        }
        return value;
    }

    /**
     * Checks has first, so resolve is only called for keys the resolver reports as present. A
     * RuntimeException from resolve is logged and treated the same as a null value.
     */
    private static Object lookupValue(String key, ValueResolver resolver) {
        if (!hasValue(key, resolver)) {
            return null;
        }
        try {
            Object value = resolver.resolve(key);
            if (value == null) {
                Logger.info(TAG, strings[28] + key);
                return value;
            }
            return value;
        } catch (RuntimeException exc) {
            Logger.exception(TAG, strings[27] + key, exc);
            Logger.info(TAG, strings[29] + key);
            return null;
        }
    }

    /**
     * The missing-key log is at info level, since absent keys are an expected outcome for the
     * lookup operators.
     */
    private static boolean hasValue(String key, ValueResolver resolver) {
        boolean has = resolver.has(key);
        if (!has) {
            Logger.info(TAG, strings[71] + key + strings[70]);
        }
        return has;
    }

    // An app attribute's value: the kept result of the user rule of that name.
    static Object resolve(String name, Attributes attributes) {
        // toMap is called on each lookup; a name with no entry yields null through Map.get.
        return attributes.toMap().get(name);
    }

    /**
     * An unrecognized name is logged but still returned as UNRECOGNIZED, so callers always get an
     * Operator for kindOf to classify.
     */
    static Operator parseOperator(String operator) {
        Operator parsed = Operator.fromString(operator);
        if (parsed == Operator.UNRECOGNIZED) {
            Logger.notice(TAG, strings[25] + operator + strings[26]);
        }
        return parsed;
    }

    /**
     * Logs an error for UNRECOGNIZED but still returns its toString; a null operator throws
     * NullPointerException.
     */
    static String operatorName(Operator operator) {
        if (operator == Operator.UNRECOGNIZED) {
            Logger.error(TAG, strings[64] + operator + strings[65]);
        }
        return operator.toString();
    }

    /**
     * HashMap accepts null as a lookup key, so a null operator is simply absent and also yields
     * INVALID after an error log.
     */
    static ValueKind kindOf(Operator operator) {
        if (kindsByOperator.containsKey(operator)) {
            return kindsByOperator.get(operator);
        }
        Logger.error(TAG, strings[89] + operator + strings[88]);
        return ValueKind.INVALID;
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the original throwable is thrown unchanged
        // whatever its type. The RuntimeException return type is never produced; it exists so
        // callers can write throw sneakyThrow(t) and the compiler treats that path as ending.
        throw (T) thrown;
    }
}
