/*
 * Marks a field as a request parameter and states how its value becomes name-value pairs: HTTP
 * method, parameter name, conversion type, optionality and an optional getter name. Runtime
 * retention lets the fields be read by reflection. Type holds the conversions; each builds a fresh
 * list of pairs from a name and a value, and PARENT_OBJECT reuses COMPLEX_OBJECT.
 */
package ru.pelraro.mailbox.cmd.server;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface Param {
    HttpMethod method() default HttpMethod.GET;

    String name() default "";

    Type type() default Type.STRING;

    boolean optional() default false;

    // Names a method that supplies the value instead of the field, as MoveMessage.Params does with
    // getRemove and OmicronParams.Default does with getAccounts.
    String getter() default "";

    static enum Type {
        STRING() {
            @Override
            public List<NameValuePair> parse(String name, Object object) {
                List<NameValuePair> result = new ArrayList<NameValuePair>();
                // String.valueOf turns a null value into the text null.
                result.add(new ParamNameValuePair(name, String.valueOf(object)));
                return result;
            }
        },
        COLLECTION() {
            @Override
            public List<NameValuePair> parse(String name, Object object) {
                // Arrays go through java.lang.reflect.Array, so primitive arrays work too; any
                // other value must be a Collection or the cast fails. A null value fails at
                // getClass.
                if (object.getClass().isArray()) {
                    return arrayParams(name, object);
                }
                return collectionParams(name, (Collection<?>) object);
            }

            private List<NameValuePair> arrayParams(String name, Object object) {
                List<NameValuePair> result = new ArrayList<NameValuePair>();
                final int length = Array.getLength(object);
                for (int i = 0; i < length; i++) {
                    String value = String.valueOf(Array.get(object, i));
                    // Each pair also carries its zero-based position; an int array of 4 and 7
                    // gives value 4 at position 0 and value 7 at position 1.
                    result.add(new ParamNameValuePair(name, value, i));
                }
                return result;
            }

            private List<NameValuePair> collectionParams(String name, Collection<?> collection) {
                List<NameValuePair> result = new ArrayList<NameValuePair>();
                int i = 0;
                for (Object value : collection) {
                    result.add(new ParamNameValuePair(name, String.valueOf(value), i));
                    i++;
                }
                return result;
            }
        },
        COMPLEX_OBJECT {
            @Override
            List<NameValuePair> parse(String name, Object object) {
                // The name is ignored here: Map entries become pairs keyed by their own keys, a
                // ParamsCreator supplies its own pairs, and any other value gives an empty list.
                List<NameValuePair> result = new ArrayList<NameValuePair>();
                if (object instanceof Map) {
                    Map<?, ?> container = (Map<?, ?>) object;
                    for (Map.Entry<?, ?> entry : container.entrySet()) {
                        result.add(new ParamNameValuePair(String.valueOf(entry.getKey()), String.valueOf(entry.getValue())));
                    }
                } else if (object instanceof ParamsCreator) {
                    ParamsCreator paramsValue = (ParamsCreator) object;
                    result.addAll(paramsValue.createParams());
                }
                return result;
            }
        },
        PARENT_OBJECT {
            @Override
            List<NameValuePair> parse(String name, Object object) {
                List<NameValuePair> result = new ArrayList<NameValuePair>();
                JSONObject jsonObject = new JSONObject();
                try {
                    for (NameValuePair param : COMPLEX_OBJECT.parse(name, object)) {
                        // Pairs are folded into one JSON object, so a later duplicate name
                        // overwrites an earlier one; a map {a=1} under name p is sent as p with
                        // the text {"a":"1"}.
                        jsonObject.put(param.getName(), param.getValue());
                    }
                } catch (JSONException ignored) {
                    // Any JSONException discards everything and yields an empty list.
                    return result;
                }
                result.add(new ParamNameValuePair(name, jsonObject.toString()));
                return result;
            }
        };

        abstract List<NameValuePair> parse(String name, Object object);
    }
}
