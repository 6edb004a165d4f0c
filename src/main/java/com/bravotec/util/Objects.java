/*
 * Compares two objects field by field over their public fields and records each difference as a
 * Diff keyed by a dotted path such as "size.width", descending into nested objects and stopping at
 * values counted as simple. The same dotted paths drive the writers: applyDiff, applyReverseDiff
 * and setValue resolve a path with getFieldAndObject to the last field and the object that owns
 * it, then assign the new value, turning numbers into the field's primitive type. Reflection
 * failures are logged under TAG and swallowed, so callers get partial results or unchanged objects
 * rather than exceptions.
 */
package com.bravotec.util;

import android.util.Log;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.StringTokenizer;

public class Objects
{
    /**
     * Class.toString gives "class " followed by the fully qualified name, and that string tags
     * every log line in this class.
     */
    private static final String TAG = Objects.class.toString();

    /**
     * One changed leaf: the dotted path from the compared root, the value in the reference object
     * and the value in the changed one. applyDiff writes changedValue back, applyReverseDiff
     * writes referenceValue.
     */
    public static class Diff
    {
        public String fieldFullName;
        public Object referenceValue;
        public Object changedValue;

        public Diff()
        {
        }

        public Diff(String fieldFullName, Object referenceValue, Object changedValue)
        {
            this.fieldFullName = fieldFullName;
            this.referenceValue = referenceValue;
            this.changedValue = changedValue;
        }

        @Override
        public String toString()
        {
            // For example a width field going from 3 to 5 prints "width : 3 => 5".
            return fieldFullName + " : " + referenceValue + " => " + changedValue;
        }
    }

    public static ArrayList<Diff> diffObjects(Object referenceObj, Object changedObj, String ignoreFields[])
    {
        // An empty prefix makes top-level names bare, with no leading dot.
        return diffObjects(referenceObj, changedObj, ignoreFields, "");
    }

    /**
     * ignoreFields holds full dotted names, so "size.width" skips only that nested field while
     * "size" skips the whole subtree. A null ignoreFields throws before the try; failures inside
     * the try, such as a null referenceObj or a changedObj of another class, end the walk and
     * return whatever diffs were found up to then.
     */
    public static ArrayList<Diff> diffObjects(Object referenceObj, Object changedObj, String ignoreFields[], String prefix)
    {
        ArrayList<Diff> diffs = new ArrayList<>();
        HashSet<String> ignoreFieldsSet = new HashSet<>();
        for (String ignoreField : ignoreFields)
            ignoreFieldsSet.add(ignoreField);
        try
        {
            Class<?> clazz = referenceObj.getClass();
            // getFields returns only public fields, inherited and static ones included; private
            // and protected state is never compared. The field list comes from the reference
            // object's class, so changedObj has to be an instance of it.
            Field fields[] = clazz.getFields();
            for (Field field : fields)
            {
                String fullFieldName;
                // With prefix "size" and field width the name becomes "size.width", the same form
                // getFieldAndObject later splits on dots.
                if (prefix.isEmpty())
                    fullFieldName = field.getName();
                else
                    fullFieldName = prefix + "." + field.getName();
                // Because recursion only happens inside this branch, an ignored name also hides
                // every field beneath it.
                if(!ignoreFieldsSet.contains(fullFieldName))
                {
                    Object referenceValue = field.get(referenceObj);
                    Object changedValue = field.get(changedObj);
                    // Both null counts as equal and adds nothing.
                    if (referenceValue == null)
                    {
                        if (changedValue != null)
                        {
                            // changed a null object into a non-null object ...
                            diffs.add(new Diff(fullFieldName, referenceValue, changedValue));
                        }
                    }
                    else
                    {
                        // Values of different runtime classes are a difference even when
                        // numerically equal, e.g. Integer 3 against Long 3. Primitive fields
                        // arrive boxed from field.get, so both sides of an int field are Integer.
                        if (changedValue == null || referenceValue.getClass() != changedValue.getClass())
                        {
                            // not at all the same kind of object, it's a full-blown difference...
                            diffs.add(new Diff(fullFieldName, referenceValue, changedValue));
                        }
                        else if (referenceValue.getClass().isArray())
                        {
                            // Arrays do not override equals, so the logged value is true only when
                            // both fields hold the same array instance.
                            Log.d(TAG, "array: " + field.getName() + " equals=" + referenceValue.equals(changedValue));
                            // Unreachable in practice, since the class check above already requires both
                            // values to have the same class.
                            if (!changedValue.getClass().isArray())
                            {
                                diffs.add(new Diff(fullFieldName, referenceValue, changedValue));
                            }
                            else
                            {
                                int referenceLen = Array.getLength(referenceValue);
                                int changedLen = Array.getLength(changedValue);
                                // A length change records one Diff holding both whole arrays, not
                                // per-element entries.
                                if (referenceLen != changedLen)
                                {
                                    diffs.add(new Diff(fullFieldName, referenceValue, changedValue));
                                }
                                else
                                {
                                    // Elements are compared in order with Equality.equal; the
                                    // first mismatch records one Diff for the whole array and the
                                    // break keeps it from being added again.
                                    for (int i = 0; i < referenceLen; ++i)
                                    {
                                        if (!Equality.equal(Array.get(referenceValue, i), Array.get(changedValue, i)))
                                        {
                                            diffs.add(new Diff(fullFieldName, referenceValue, changedValue));
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                        else if (isSimpleObject(referenceValue))
                        {
                            // Simple values, including any Collection or Comparable, are compared
                            // with their own equals and never walked.
                            if (!referenceValue.equals(changedValue))
                            {
                                diffs.add(new Diff(fullFieldName, referenceValue, changedValue));
                            }
                        }
                        else
                        {
                            // Nested object: its diffs come back with names under this field's
                            // path, and the same ignore list applies at every depth.
                            diffs.addAll(diffObjects(referenceValue, changedValue, ignoreFields, fullFieldName));
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            // Any exception ends the whole walk, including the remaining sibling fields; the list
            // returned below still holds the diffs found before it.
            Log.d(TAG, "Error while converting object to JSON: " + e.getMessage());
        }
        return diffs;
    }

    /**
     * A Collection counts as simple, so its contents are compared with equals and never walked.
     * So does any Comparable value, such as a Short, Byte, Character or Date, whose public fields
     * are only its class's constants. A null argument throws.
     */
    public static boolean isSimpleObject(Object object)
    {
        Class<?> clazz = object.getClass();
        return clazz.isPrimitive() ||
                clazz.isEnum() ||
                object instanceof Integer ||
                object instanceof Long ||
                object instanceof Float ||
                object instanceof Double ||
                object instanceof Boolean ||
                object instanceof String ||
                object instanceof Comparable ||
                object instanceof Collection;
    }

    public static Integer getIntValue(Object o)
    {
        // Any Number is narrowed or widened with intValue, so a Double 3.9 gives 3; anything else,
        // null included, gives null.
        if (o instanceof Number)
            return Integer.valueOf(((Number) o).intValue());
        return null;
    }

    public static Long getLongValue(Object o)
    {
        // Same rule as getIntValue using longValue; a non-Number gives null.
        if (o instanceof Number)
            return Long.valueOf(((Number) o).longValue());
        return null;
    }

    public static Float getFloatValue(Object o)
    {
        // floatValue may round, so a large Long loses its low digits; a non-Number gives null.
        if (o instanceof Number)
            return Float.valueOf(((Number) o).floatValue());
        return null;
    }

    public static Double getDoubleValue(Object o)
    {
        // Same pattern with doubleValue; a non-Number gives null.
        if (o instanceof Number)
            return Double.valueOf(((Number) o).doubleValue());
        return null;
    }

    /**
     * Writes each diff's changedValue onto referenceObj at the diff's path, so after diffs =
     * diffObjects(a, b, ...) calling applyDiff(a, diffs) gives a the compared values of b. Diffs
     * are applied one by one and a failure on one is logged without stopping the rest.
     * Non-primitive values are assigned as the same references, so a and b then share them.
     */
    public static void applyDiff(Object referenceObj, ArrayList<Diff> diffs)
    {
        for (Diff diff : diffs)
        {
            // A null pair means some step of the path is missing, inaccessible or passes through a
            // null value.
            Pair<Field,Object> fieldAndObject = getFieldAndObject(referenceObj, diff.fieldFullName);
            Field field = fieldAndObject != null ? fieldAndObject.left : null;
            Object obj = fieldAndObject != null ? fieldAndObject.right : null;
            if (field != null)
            {
                Class<?> fieldClass = field.getType();
                try
                {
                    // Primitive fields take the value converted through the get*Value helpers, so
                    // a Long can fill an int field; a non-Number changedValue gives a null wrapper
                    // whose unboxing throws, and a null or non-Boolean value for a boolean field
                    // fails its cast, both ending in the catch below. Other types, including
                    // short, byte and char, go through field.set.
                    if (fieldClass == int.class)
                        field.setInt(obj, getIntValue(diff.changedValue));
                    else if (fieldClass == float.class)
                        field.setFloat(obj, getFloatValue(diff.changedValue));
                    else if (fieldClass == double.class)
                        field.setDouble(obj, getDoubleValue(diff.changedValue));
                    else if (fieldClass == long.class)
                        field.setLong(obj, getLongValue(diff.changedValue));
                    else if (fieldClass == boolean.class)
                        field.setBoolean(obj, (boolean) diff.changedValue);
                    else
                        field.set(obj, diff.changedValue);
                }
                catch (Exception e)
                {
                    Log.d(TAG, "Could not set field: " + diff.fieldFullName);
                }
            }
            else
            {
                Log.d(TAG, "Field not found: " + diff.fieldFullName);
            }
        }
    }

    /**
     * Mirror of applyDiff that writes referenceValue, so it undoes a previously applied diff list:
     * for "width : 3 => 5" applyDiff sets 5 and this sets 3 again.
     */
    public static void applyReverseDiff(Object referenceObj, ArrayList<Diff> diffs)
    {
        for (Diff diff : diffs)
        {
            Pair<Field,Object> fieldAndObject = getFieldAndObject(referenceObj, diff.fieldFullName);
            Field field = fieldAndObject != null ? fieldAndObject.left : null;
            Object obj = fieldAndObject != null ? fieldAndObject.right : null;
            if (field != null)
            {
                Class<?> fieldClass = field.getType();
                try
                {
                    if (fieldClass == int.class)
                        field.setInt(obj, getIntValue(diff.referenceValue));
                    else if (fieldClass == float.class)
                        field.setFloat(obj, getFloatValue(diff.referenceValue));
                    else if (fieldClass == double.class)
                        field.setDouble(obj, getDoubleValue(diff.referenceValue));
                    else if (fieldClass == long.class)
                        field.setLong(obj, getLongValue(diff.referenceValue));
                    else if (fieldClass == boolean.class)
                        field.setBoolean(obj, (boolean) diff.referenceValue);
                    else
                        field.set(obj, diff.referenceValue);
                }
                catch (Exception e)
                {
                    Log.d(TAG, "Could not set field: " + diff.fieldFullName);
                }
            }
            else
            {
                Log.d(TAG, "Field not found: " + diff.fieldFullName);
            }
        }
    }

    /**
     * Resolves a dotted path one name at a time, each against the runtime class of the value
     * reached so far, and returns the last Field; for "a.b" it looks up a on obj, reads it, then
     * looks up b on that value's class. An empty path returns null because the loop never runs. A
     * null value in the middle makes the next getClass throw, and that exception is not among
     * those caught.
     */
    public static Field getField(Object obj, String fieldFullName)
    {
        Field field = null;
        Object current = obj;
        StringTokenizer st = new StringTokenizer(fieldFullName, ".");
        while(st.hasMoreTokens())
        {
            Object previous = current;
            String fieldName = st.nextToken();
            try
            {
                field = previous.getClass().getField(fieldName);
                // The value is read even for the last name; only intermediate values are used.
                current = field.get(previous);
            }
            catch (NoSuchFieldException | IllegalAccessException | IllegalArgumentException e)
            {
                return null;
            }
        }
        return field;
    }

    /**
     * Like getField, but it also returns the object that owns the last field, so callers can get
     * or set it. For "a.b" it returns (field b, value of a). Unlike getField, a null link in the
     * middle of the path returns null too.
     */
    public static Pair<Field,Object> getFieldAndObject(Object obj, String fieldFullName)
    {
        Object current = obj;
        // previous starts as obj, so a single name "x" returns (field x, obj). An empty path skips
        // the loop and returns a pair with a null field, which applyDiff then reports as not
        // found.
        Object previous = current;
        Field  field = null;
        StringTokenizer st = new StringTokenizer(fieldFullName, ".");
        while(st.hasMoreTokens())
        {
            previous = current;
            String fieldName = st.nextToken();
            try
            {
                field = previous.getClass().getField(fieldName);
                current = field.get(previous);
            }
            catch (NoSuchFieldException | IllegalAccessException | IllegalArgumentException | NullPointerException e)
            {
                return null;
            }
        }
        return new Pair(field, previous);
    }

    /**
     * Returns null when the path cannot be resolved or read, which cannot be told apart from a
     * field that holds null; primitive values come back boxed.
     */
    public static Object getValue(Object obj, String fieldFullName)
    {
        Pair<Field,Object> fieldAndObject = getFieldAndObject(obj, fieldFullName);
        if (fieldAndObject != null)
        {
            Field field = fieldAndObject.left;
            Object object = fieldAndObject.right;
            try
            {
                return field.get(object);
            }
            catch (Exception e)
            {
                return null;
            }
        }
        else
        {
            return null;
        }
    }

    public static void setValue(Object obj, String fieldFullName, Object value)
    {
        // An unresolved path does nothing and logs nothing, unlike applyDiff.
        Pair<Field,Object> fieldAndObject = getFieldAndObject(obj, fieldFullName);
        if (fieldAndObject != null)
        {
            try
            {
                Log.d(TAG, "setting " + fieldAndObject.left + " on " + fieldAndObject.right + " to " + value);
                Field field = fieldAndObject.left;
                Object owner = fieldAndObject.right;
                Class<?> fieldClass = field.getType();

                // Same conversion as applyDiff: a non-Number for a numeric primitive or a
                // non-Boolean for boolean throws, which is caught and logged below.
                if (fieldClass == int.class)
                    field.setInt(owner, getIntValue(value));
                else if (fieldClass == float.class)
                    field.setFloat(owner, getFloatValue(value));
                else if (fieldClass == double.class)
                    field.setDouble(owner, getDoubleValue(value));
                else if (fieldClass == long.class)
                    field.setLong(owner, getLongValue(value));
                else if (fieldClass == boolean.class)
                    field.setBoolean(owner, (boolean) value);
                else
                    field.set(owner, value);
                Log.d(TAG, "success!!");
            }
            catch (Exception e)
            {
                Log.d(TAG, "error!!" + e);
            }
        }
    }
}
