/*
 * Converts between Java objects and org.json values by reflection over public fields. Writing
 * walks each public non-static field of an object; enums become their toString text, and arrays,
 * Lists and nested objects are recursed into. Reading parses text, then jSONObjectToObject picks a
 * path from the target class: an enum lookup, a typed array, a List, or building an instance
 * through its no-argument constructor and filling its public fields. An optional map of
 * JSONFieldHandler, keyed by dotted field path, can take over any field. Failures are logged and
 * give null, a skipped field or a default slot rather than an exception.
 */
package com.bravotec.util;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Util class to convert to/from objects and JavaScriptObjectNotation
 */
public class JSON {
    /**
     * Class.toString gives "class " plus the full class name, and every log call here uses this
     * tag.
     */
    private static final String TAG = JSON.class.toString();


    /**
     * @param object object to serialize
     * @return JSON string
     */
    public static String objectToJSON(Object object) {
        return objectToJSONObject(object).toString();
    }

    /**
     * @param json representation of an object of the specified type
     * @param c    Class of the object held in the string
     * @return Object read from string or null
     */
    public static Object jSONtoObject(String json, Class<?> c) {
        Object ret = null;
        try {
            // Only object text parses here; text starting with '[' throws and is logged, giving
            // null, because this overload has no array fallback.
            JSONObject jSONObject = new JSONObject(json);
            ret = jSONObjectToObject(jSONObject, c);
        } catch (Exception e) {
            Log.w(TAG, "Error loading JSON: " + e.getMessage());
        }

        return ret;
    }

    /**
     * @param json representation of an object of the specified type
     * @param c    Class of the object held in the string
     * @param h    map which can be used to generate java objects from the JSON object
     * @return Object read from string or null
     */
    public static Object jSONtoObject(String json, Class<?> c, HashMap<String,JSONFieldHandler> h) {
        Object ret = null;

        // if json has a complex object in it
        try {
            // Conversion methods catch their own errors, so the array attempt below mostly runs
            // when the text does not parse as an object.
            JSONObject jSONObject = new JSONObject(json);
            ret = jSONObjectToObject(jSONObject, c, h);
        }
        catch (Exception e)  {
            // if json has a list or array
            try  {
                JSONArray jSONArray = new JSONArray(json);
                // A List or array target class gets its value from jSONObjectToObject's array
                // branches; a plain class given array text returns null there.
                ret = jSONObjectToObject(jSONArray, c, h);
            } catch (Exception e2) {
                Log.w(TAG, "Error loading JSON: " + e2.getMessage());
            }
        }

        return ret;
    }

    /**
     * @param json representation of a primitive array of the specified type
     * @param c    Class of the array
     * @return Object read from string or null
     */
    public static Object jSONtoArray(String json, Class<?> c) {
        Object ret = null;
        try {
            // c must be an array class: for any other class getComponentType is null,
            // Array.newInstance throws inside the callee, and null comes back.
            ret = jSONArrayToPrimitiveArray(new JSONArray(json), c, null);
        } catch (Exception e) {
            Log.w(TAG, "Error loading JSON: " + e.getMessage());
        }

        return ret;
    }


    /**
     * @param object object to serialize
     * @return JSONObject
     */
    public static JSONObject objectToJSONObject(Object object) {
        JSONObject alloc = new JSONObject();
        try {
            // A null object makes getClass throw into the outer catch, so an empty JSONObject is
            // returned rather than null.
            Class<?> c = object.getClass();
            // getFields lists public fields only, inherited ones included; private state is
            // neither written nor later read back.
            Field fields[] = c.getFields();

            for (Field f : fields) {
                // check if is static and jump
                if (Modifier.isStatic(f.getModifiers())) continue;

                try {
                    // Recursively populate object
                    Object o = f.get(object);
                    // A null field value makes getClass throw into the inner catch, so that field
                    // is only left out of the output; the loop goes on with the rest.
                    if (o.getClass().isEnum()) {
                        // Enums are written by toString, the same text stringToEnum later matches
                        // when reading back.
                        alloc.put(f.getName(), o.toString());
                    } else if (isSimpleType(o)) {
                        if (o.getClass().isArray()) {
                            alloc.put(f.getName(), primitiveArrayToJSONArray(o));
                        } else {
                            alloc.put(f.getName(), o);
                        }
                    } else if (o.getClass().isArray()) {
                        // Array.get boxes primitive elements, so an int[] {1, 2} is written as
                        // [1,2].
                        alloc.put(f.getName(), primitiveArrayToJSONArray(o));
                    } else if (o instanceof List<?>) {
                        // A List is written by listToJSONArray, which applies the same enum,
                        // simple-value and nested-object rules as the array writer.
                        alloc.put(f.getName(), listToJSONArray((List<?>)o));
                    } else {
                        // Any other value is written as a nested JSON object of its own public
                        // fields, with no guard against an object that refers back to itself.
                        alloc.put(f.getName(), objectToJSONObject(o));
                    }
                } catch (Exception e) {
                    Log.d(TAG, "Error while converting object to JSON for field " + f + " : " + e.getMessage());
                }
            }

        } catch (Exception e) {
            Log.d(TAG, "Error while converting object to JSON: " + e.getMessage());
        }

        return alloc;
    }

    public static JSONArray primitiveArrayToJSONArray(Object arrayObject) {
        JSONArray array = new JSONArray();

        // A null element makes element.getClass throw out of this method, so the caller's
        // per-field catch drops the whole array field.
        int length = Array.getLength(arrayObject);
        for (int i = 0; i < length; i++) {
            Object element =  Array.get(arrayObject, i);

            if (element.getClass().isEnum()) {
                array.put(element.toString());
            } else if (isSimpleType(element)) {
                array.put(element);
            } else {
                // Elements that are neither enums nor simple values, such as Short or Character,
                // go through objectToJSONObject and become objects of their public fields.
                array.put(objectToJSONObject(element));
            }
        }

        return  array;
    }

    public static JSONArray listToJSONArray(List<?> list) {
        JSONArray array = new JSONArray();

        for (Object element : list) {
            if (element.getClass().isEnum()) {
                array.put(element.toString());
            } else if (isSimpleType(element)) {
                array.put(element);
            } else {
                array.put(objectToJSONObject(element));
            }
        }

        return  array;
    }

    public static boolean isSimpleType(Object obj) {
        Class<?> c = obj.getClass();
        // Only exact boxed Integer, Long, Float, Double, Boolean and String count; Short, Byte,
        // Character and arrays do not. A null argument throws.
        return  c.isPrimitive() ||
                obj instanceof Integer  ||
                obj instanceof Long ||
                obj instanceof Float ||
                obj instanceof Double ||
                obj instanceof Boolean ||
                obj instanceof String;
    }

    public static boolean isSimpleType(Class c) {
        // Both primitive and boxed classes match, so an int field and an Integer field are read by
        // the same getter branch.
        return  c == Integer.TYPE  ||
                c == Float.TYPE  ||
                c == Double.TYPE  ||
                c == Long.TYPE  ||
                c == Boolean.TYPE  ||
                c == Integer.class  ||
                c == Float.class  ||
                c == Double.class  ||
                c == Long.class  ||
                c == Boolean.class  ||
                c == String.class;
    }

    public static Object jSONObjectToObject(Object object, Class<?> c) {
        return jSONObjectToObject(object, c, null);
    }

    public static Object jSONObjectToObject(Object object, Class<?> c, HashMap<String, JSONFieldHandler> h) {
        Object alloc = object;
        // Here object is the raw JSON value; an enum constant is found by comparing toString with
        // the value's text, giving null when none matches.
        if (c.isEnum()) {
            alloc = stringToEnum(object.toString(), c);
        } else if (isSimpleType(c)) {
            // simple values are returned unchanged
        } else {
            // Arrays and Lists need a JSONArray and other classes need a JSONObject; a value of
            // the wrong shape gives null rather than an error.
            if (c.isArray()) {
                if (object instanceof JSONArray) {
                    alloc = jSONArrayToPrimitiveArray(((JSONArray)object), c, h);
                } else {
                    alloc = null;
                }
            } else if (List.class.isAssignableFrom(c)) {
                if (object instanceof JSONArray) {
                    alloc = jSONArrayToList(((JSONArray)object), c, h);
                } else {
                    alloc = null;
                }
            } else {
                if (object instanceof JSONObject) {
                    // An empty parent name makes handler keys start at the top-level field names.
                    alloc = jSONObjectToObject(((JSONObject)object), c, h, "");
                } else {
                    alloc = null;
                }
            }
        }

        return alloc;
    }

    public static Object jSONObjectToObject(JSONObject object, Class<?> c, HashMap<String, JSONFieldHandler> h,
                                            String parentName) {
        Object alloc = null;

        try {
            // newInstance needs an accessible no-argument constructor; if it throws, the outer
            // catch logs and returns null for the whole object.
            alloc = c.newInstance();

            Field fields[] = c.getFields();

            for (Field f : fields) {
                Class<?> cType = f.getType();
                // Example: field "speed" of a nested field "engine" has the key "engine.speed" in
                // the handler map.
                String nodeName = parentName.isEmpty() ? f.getName() : parentName + "." + f.getName();
                
                try {
                    // A key missing from the JSON makes get throw, and the catch below leaves the
                    // field at the value the constructor gave it.
                    Object jObject = object.get(f.getName());

                    // The handler is checked before any type rule, so it can fill fields of any
                    // type, and it gets the enclosing JSONObject, the class being built and the
                    // raw value.
                    if (h != null && h.containsKey(nodeName)) {
                        f.set(alloc, h.get(nodeName).makeObjectForField(object, c, jObject));
                    } else if (cType.isEnum()) {
                        // An enum string with no matching constant sets the field to null.
                        f.set(alloc, stringToEnum(jObject.toString(), cType));
                    } else if (isSimpleType(cType)) {
                        if (cType.isArray()) {
                            if (jObject instanceof JSONArray)
                                f.set(alloc, jSONArrayToPrimitiveArray((JSONArray) jObject, cType, h));
                        }

                        // Else simple type.
                        // set() boxes the value for a boxed field and unboxes it for a primitive one.
                        else if (cType == Integer.TYPE || cType == Integer.class) {
                            // The typed getters convert numeric forms, so 3.0 in the JSON sets an
                            // int field to 3.
                            f.set(alloc, object.getInt(f.getName()));
                        } else if (cType == Float.TYPE || cType == Float.class) {
                            // The value is read as a double and narrowed to float, so precision
                            // beyond float is lost.
                            f.set(alloc, (float) object.getDouble(f.getName()));
                        } else if (cType == Double.TYPE || cType == Double.class) {
                            f.set(alloc, object.getDouble(f.getName()));
                        } else if (cType == Long.TYPE || cType == Long.class) {
                            f.set(alloc, object.getLong(f.getName()));
                        } else if (cType == Boolean.TYPE || cType == Boolean.class) {
                            f.set(alloc, object.getBoolean(f.getName()));
                        } else if (cType == String.class) {
                            f.set(alloc, object.getString(f.getName()));
                        }
                    } else {
                        if (cType.isArray()) {
                            if (jObject instanceof JSONArray)
                                f.set(alloc, jSONArrayToPrimitiveArray((JSONArray) jObject, cType, h));
                        } else if (List.class.isAssignableFrom(cType)) {
                            if (jObject instanceof JSONArray)
                                f.set(alloc, jSONArrayToList((JSONArray) jObject, cType, h));
                        } else if (isSimpleType(jObject)) {
                            // A simple JSON value reaching a field of another type, such as Object
                            // or Number, is set as is; if it is not assignable, set throws and the
                            // field is skipped.
                            f.set(alloc, jObject);
                        } else if (jObject instanceof JSONObject) {
                            // The dotted node name is passed down, so handler keys keep matching
                            // inside nested objects.
                            f.set(alloc, jSONObjectToObject(((JSONObject) jObject), cType, h, nodeName));
                        }
                    }
                } catch(Exception e) {
                    // fields missing from the JSON or not assignable are skipped
                }
            }
        } catch(Exception e) {
            Log.w(TAG, "Error loading JSON: " + e.getMessage());
            alloc = null;
        }

        return alloc;
    }

    public static Object jSONArrayToPrimitiveArray(JSONArray object, Class<?> c, HashMap<String, JSONFieldHandler> h) {
        Object array = null;

        try {
            // The result has the JSON array's length, and slots not filled below keep their
            // default: null, 0 or false.
            array = Array.newInstance(c.getComponentType(), object.length());
            Class<?> componentType = c.getComponentType();

            int length = Array.getLength(array);
            for (int i = 0; i < length; i++) {
                // Only string elements are looked up; any other element leaves its slot at the
                // default.
                if (componentType.isEnum()) {
                    Object o = object.get(i);
                    if (o instanceof String) {
                        Array.set(array, i, stringToEnum(o.toString(), componentType));
                    }
                } else if (isSimpleType(componentType)) {
                    // Else simple type. Array.set boxes or unboxes the value to fit the array.
                    if (componentType == Integer.TYPE || componentType == Integer.class) {
                        // A single element the getter cannot convert throws to the catch below,
                        // and the whole array becomes null.
                        Array.set(array, i, object.getInt(i));
                    } else if (componentType == Float.TYPE || componentType == Float.class) {
                        Array.set(array, i, (float) object.getDouble(i));
                    } else if (componentType == Double.TYPE || componentType == Double.class) {
                        Array.set(array, i, object.getDouble(i));
                    } else if (componentType == Long.TYPE || componentType == Long.class) {
                        Array.set(array, i, object.getLong(i));
                    } else if (componentType == Boolean.TYPE || componentType == Boolean.class) {
                        Array.set(array, i, object.getBoolean(i));
                    } else if (componentType == String.class) {
                        Array.set(array, i, object.getString(i));
                    }
                } else {
                    Object jObject = object.get(i);
                    if (jObject instanceof JSONObject) {
                        // Each element object is rebuilt with an empty parent name, so handler
                        // keys for fields inside array elements omit the path of the array field.
                        Array.set(array, i, jSONObjectToObject(((JSONObject) jObject), componentType, h));
                    }
                }
            }
        } catch(Exception e) {
            Log.w(TAG, "Error loading JSON: " + e.getMessage());
            array = null;
        }

        return array;
    }

    /**
     * The class must be a concrete List with a no-argument constructor. A List class carries no
     * element class (its getComponentType is null), so each element is kept as the JSON value read,
     * such as a String, Integer, Double, Boolean or JSONObject. Where a component type is known,
     * elements are read with the same rules as jSONArrayToPrimitiveArray, except that unmatched
     * elements are left out rather than leaving a default slot.
     */
    public static Object jSONArrayToList(JSONArray object, Class<?> c, HashMap<String, JSONFieldHandler> h) {
        List list = null;

        try {
            // An interface such as List itself cannot be instantiated, so a field declared as List
            // gets null, while one declared as ArrayList is filled.
            list = (List)c.newInstance();
            Class<?> componentType = c.getComponentType();

            int length = object.length();
            for (int i = 0; i < length; i++) {
                if (componentType == null) {
                    // For a List class getComponentType is null, so each value is added exactly as
                    // read, nested JSONObjects included.
                    list.add(object.get(i));
                } else if (componentType.isEnum()) {
                    Object o = object.get(i);
                    if (o instanceof String) {
                        list.add(stringToEnum(o.toString(), componentType));
                    }
                } else if (isSimpleType(componentType)) {
                    // Else simple type.
                    if (componentType == Integer.TYPE || componentType == Integer.class) {
                        list.add(object.getInt(i));
                    } else if (componentType == Float.TYPE || componentType == Float.class) {
                        list.add((float) object.getDouble(i));
                    } else if (componentType == Double.TYPE || componentType == Double.class) {
                        list.add(object.getDouble(i));
                    } else if (componentType == Long.TYPE || componentType == Long.class) {
                        list.add(object.getLong(i));
                    } else if (componentType == Boolean.TYPE || componentType == Boolean.class) {
                        list.add(object.getBoolean(i));
                    } else if (componentType == String.class) {
                        list.add(object.getString(i));
                    }
                } else {
                    Object jObject = object.get(i);
                    if (jObject instanceof JSONObject) {
                        list.add(jSONObjectToObject(((JSONObject) jObject), componentType, h));
                    }
                }
            }
        } catch(Exception e) {
            Log.w(TAG, "Error loading JSON: " + e.getMessage());
            list = null;
        }

        return list;
    }

    /**
     * Scans the constants in declaration order and returns the first whose toString equals the
     * text, or null when none does.
     */
    private static Object stringToEnum(String string, Class enumType) {
        Object obj = null;
        for (Object o : enumType.getEnumConstants()) {
            if (o.toString().equals(string)) {
                obj = o;
                break;
            }
        }
        return obj;
    }
    
    /**
     * Builds the value for one field from the enclosing JSON object, the class under construction
     * and the field's raw JSON value; the result must be assignable to that field or the field is
     * skipped.
     */
    public interface JSONFieldHandler {
        public Object makeObjectForField(JSONObject object, Class<?> c, Object jObject);
    }
}
