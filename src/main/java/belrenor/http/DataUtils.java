/*
 * Converts JSON text to the given class and beans back to JSON, with a new default-configured Gson
 * on each call.
 */
package belrenor.http;

import com.google.gson.Gson;

/**
 * JSON to and from the update server's beans.
 */
public class DataUtils
{
    public static <T> T getObject(Class<T> clazz, String json)
    {
        return new Gson().fromJson(json, clazz);
    }

    public static String beanToJson(Object bean)
    {
        return new Gson().toJson(bean);
    }
}
