package a2z.Mobile.BaseMultiEvent.rest;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.util.Collection;

/**
 * Reads the expo service's answers {"a2zRootNode":{"Data":{"Records": ...}}} as the list of
 * records they hold; a single record becomes a list of one. Other types read
 * one record, as A2ZRecordsAdapterFactory does.
 */
public class A2ZRecordsArrayAdapterFactory extends A2ZRecordsAdapterFactory {

    @Override
    protected JsonElement shape(JsonElement records, Class<?> rawType) {
        if (!Collection.class.isAssignableFrom(rawType) && !rawType.isArray()) {
            return super.shape(records, rawType);
        }
        if (records == null || records.isJsonNull()) {
            return new JsonArray();
        }
        if (records.isJsonArray()) {
            return records;
        }
        JsonArray list = new JsonArray();
        list.add(records);
        return list;
    }
}
