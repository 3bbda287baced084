/*
 * Turns a string-keyed map into an object by reflection. convert creates the instance and walks
 * its fields, and valueOf adapts each map value to its field's type, calling a type's own static
 * fromMap for nested maps.
 */
package es.zaltaren.sdk.model.internal;

import java.lang.reflect.Field;
import java.util.Map;

/** Builds an object through its no-argument constructor and fills its {@link FromMap} fields from a map. */
public final class FromMapConverter {

    private FromMapConverter() {
    }

    public static <T> T convert(Map<String, Object> map, Class<T> type) throws IllegalArgumentException {
        try {
            // The type needs a no-argument constructor that reflection can reach. If it has none,
            // the failure leaves this method as IllegalArgumentException.
            T result = type.getDeclaredConstructor().newInstance();
            // Only fields declared on this class are seen, not inherited ones. Fields absent from
            // the map or mapped to null keep the values the constructor gave them.
            for (Field field : type.getDeclaredFields()) {
                Object value = map.get(field.getName());
                if (field.isAnnotationPresent(FromMap.class) && value != null) {
                    field.setAccessible(true);
                    field.set(result, valueOf(value, field.getType()));
                }
            }
            return result;
        } catch (ReflectiveOperationException | ClassCastException e) {
            throw new IllegalArgumentException("Cannot convert map to " + type.getSimpleName(), e);
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static Object valueOf(Object value, Class<?> type) throws ReflectiveOperationException {
        // A number is converted to the field's numeric type, and intValue truncates, so 3.7 bound
        // for an int field becomes 3.
        if (value instanceof Number) {
            Number number = (Number) value;
            if (type == int.class || type == Integer.class) return number.intValue();
            if (type == long.class || type == Long.class) return number.longValue();
            if (type == float.class || type == Float.class) return number.floatValue();
            if (type == double.class || type == Double.class) return number.doubleValue();
        }
        if (type.isEnum() && value instanceof String) return Enum.valueOf((Class<Enum>) type, (String) value);
        // A nested map meant for a non-map field is passed to that type's public static
        // fromMap(Map). If that method is missing or throws, convert reports it as
        // IllegalArgumentException.
        if (value instanceof Map && !Map.class.isAssignableFrom(type)) {
            return type.getMethod("fromMap", Map.class).invoke(null, value);
        }
        if (type == String.class) return value.toString();
        return value;
    }
}
