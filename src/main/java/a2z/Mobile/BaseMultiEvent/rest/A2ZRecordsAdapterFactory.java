/*
 * Gson consults this factory for each type it needs to read or write. For every type except JSON
 * tree types, the factory wraps the adapter Gson would otherwise use. Reading first parses the
 * whole value into a JsonElement tree. If the tree has the a2zRootNode envelope, shape picks what
 * goes to the wrapped adapter. Writing is left to the wrapped adapter. Subclasses change only
 * shape.
 */
package a2z.Mobile.BaseMultiEvent.rest;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Reads the expo service's answers {"a2zRootNode":{"Data":{"Records": ...}}} as the one record
 * they hold. JSON without that envelope, and everything written, passes through unchanged.
 */
public class A2ZRecordsAdapterFactory implements TypeAdapterFactory {

    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        // Tree types keep Gson's own adapter. This also stops elementAdapter, which asks Gson for
        // the JsonElement adapter, from coming back to this factory.
        if (JsonElement.class.isAssignableFrom(type.getRawType())) {
            return null;
        }
        // getDelegateAdapter skips this factory, so the delegate is the adapter Gson would use
        // without it, and read does not call itself.
        final TypeAdapter<T> delegate = gson.getDelegateAdapter(this, type);
        final Class<? super T> rawType = type.getRawType();
        final TypeAdapter<JsonElement> elementAdapter = gson.getAdapter(JsonElement.class);
        return new TypeAdapter<T>() {
            @Override
            public void write(JsonWriter out, T value) throws IOException {
                delegate.write(out, value);
            }

            @Override
            public T read(JsonReader in) throws IOException {
                JsonElement element = elementAdapter.read(in);
                // Only an object with an "a2zRootNode" key is unwrapped; any other JSON goes to
                // the delegate as read.
                if (element.isJsonObject() && element.getAsJsonObject().has("a2zRootNode")) {
                    JsonObject data = element.getAsJsonObject().getAsJsonObject("a2zRootNode").getAsJsonObject("Data");
                    element = shape(data.get("Records"), rawType);
                }
                // When shape gives null, for example for an empty list, JsonNull is passed
                // instead, and for an object type the delegate reads it as null.
                return delegate.fromJsonTree(element == null ? JsonNull.INSTANCE : element);
            }
        };
    }

    /** The record of Records for the type read: the first of a list. */
    protected JsonElement shape(JsonElement records, Class<?> rawType) {
        // For example, Records [{A},{B}] gives {A}, [] gives null, and a single object is returned
        // as it is.
        if (records != null && records.isJsonArray()) {
            JsonArray list = records.getAsJsonArray();
            return list.size() > 0 ? list.get(0) : null;
        }
        return records;
    }
}
