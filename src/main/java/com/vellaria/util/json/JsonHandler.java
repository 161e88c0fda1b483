package com.vellaria.util.json;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A collection of methods to serialize and deserialize {@link JSONObject}s 
 * with {@link Object}s
 */
public class JsonHandler<T> {

    /**
     * A single Gson instance is built once at class load and shared by every JsonHandler, whatever
     * its T.
     */
    private static Gson gsonParser;  
    
    static {
        // IDENTITY keeps Java field names unchanged as JSON keys.
        GsonBuilder gsonBuilder = new GsonBuilder().setFieldNamingPolicy(
                FieldNamingPolicy.IDENTITY);   
        gsonParser = gsonBuilder.create();
    }
    
    /**
     * Converts a POJO to a {@link JSONObject} by serializing it to a JSON
     * String and parsing that with {@link JSONObject#JSONObject(String)}.
     * @param object the POJO to be serialized into a {@link JSONObject}.
     * @param clazz unused
     * @return the new {@link JSONObject}
     * @throws JSONException if the serialization fails
     */
    public JSONObject toJsonObject(T object, Class clazz) throws JSONException {

        JSONObject result = null;

        try {
            String jsonValues = toJsonString(object);
            // The object is serialized to a string and parsed again, so any JSONException from
            // parsing reaches the caller unchanged.
            result = new JSONObject(jsonValues);
        }
        catch (JSONException e) {
            throw e;
        }

        return result;
    }

    /**
     * Utility method for converting POJOs to JSON Strings.  
     * @param object the object to be serialized
     * @return the POJO serialized to JSON
     */
    public String toJsonString(T object) {
        // This uses the runtime class rather than T, so fields declared on subclasses are written
        // too. A null object throws NullPointerException here.
        return gsonParser.toJson(object, object.getClass());
    }

    /**
     * Utility method for converting {@link JSONObject}s to a POJO.
     * @param json  the JSON that you want to convert to a POJO
     * @param tClass  the {@link Class} of the POJO that you want to convert to
     * @return the converted POJO
     */
    public T fromJsonObject(JSONObject json, Class<T> tClass) {
        return gsonParser.fromJson(json.toString(), tClass);
    }    
    
    /**
     * Converts a JSON String to a POJO.
     * @param json the JSON to convert
     * @param tClass the {@link Class} of the POJO to convert to
     * @return the converted POJO
     */
    public T fromJsonString(String json, Class<T> tClass) {
            return gsonParser.fromJson(json, tClass);
    }    
    
    /**
     * Converts a JSON String to an object of the given {@link Type}.
     * @param json the JSON to convert
     * @param arrayType the {@link Type} to convert to
     * @return the converted object
     */
    public T fromJsonString(String json, Type arrayType) {
            // A Type can describe generic targets such as typed lists, which a plain Class cannot
            // express.
            return gsonParser.fromJson(json, arrayType);
    }
}
