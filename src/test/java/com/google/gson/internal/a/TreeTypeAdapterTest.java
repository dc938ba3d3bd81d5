package com.google.gson.internal.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializer;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** The adapter l as Gson uses a tree adapter: made by a registered factory that passes itself as skipPast. */
public class TreeTypeAdapterTest {
    static class Point {
        int x;
        int y;
        List<String> tags = new ArrayList<>();
    }

    private static Gson gsonWith(JsonSerializer<Point> serializer, JsonDeserializer<Point> deserializer) {
        return new GsonBuilder().registerTypeAdapterFactory(new TypeAdapterFactory() {
            @Override
            @SuppressWarnings("unchecked")
            public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
                if (type.getRawType() != Point.class) return null;
                return (TypeAdapter<T>) new l<Point>(serializer, deserializer, gson, (TypeToken<Point>) type, this);
            }
        }).create();
    }

    @Test
    public void readsAndWritesThroughTheDeserializerAndSerializerWithTheGsonContext() {
        // Writes "x,y" plus the tags through the context; reads it back the same way.
        Gson gson = gsonWith((p, type, context) -> {
            JsonObject o = new JsonObject();
            o.addProperty("xy", p.x + "," + p.y);
            o.add("tags", context.serialize(p.tags));
            return o;
        }, (json, type, context) -> {
            Point p = new Point();
            String[] xy = json.getAsJsonObject().get("xy").getAsString().split(",");
            p.x = Integer.parseInt(xy[0]);
            p.y = Integer.parseInt(xy[1]);
            p.tags = context.deserialize(json.getAsJsonObject().get("tags"), new TypeToken<List<String>>() { }.getType());
            return p;
        });
        Point p = new Point();
        p.x = 3;
        p.y = 4;
        p.tags.add("a");

        assertEquals("{\"xy\":\"3,4\",\"tags\":[\"a\"]}", gson.toJson(p));
        Point back = gson.fromJson("{\"xy\":\"5,6\",\"tags\":[\"b\",\"c\"]}", Point.class);
        assertEquals("5 6 [b, c]", back.x + " " + back.y + " " + back.tags);
        // A JSON null never reaches the deserializer, and a null value is written as null.
        assertNull(gson.fromJson("null", Point.class));
        assertEquals("null", gson.toJson(null, Point.class));
    }

    @Test
    public void withoutThemReadsAndWritesThroughTheDelegateGsonFindsPastIt() {
        Gson gson = gsonWith(null, null);
        Point p = gson.fromJson("{\"x\":1,\"y\":2,\"tags\":[\"t\"]}", Point.class);
        assertEquals("1 2 [t]", p.x + " " + p.y + " " + p.tags);
        assertEquals("{\"x\":1,\"y\":2,\"tags\":[\"t\"]}", gson.toJson(p));

        // Only the side that is set is used: a serializer alone leaves reading to the delegate.
        Gson half = gsonWith((q, type, context) -> new JsonPrimitive("point"), null);
        assertEquals("\"point\"", half.toJson(p));
        assertEquals(2, half.fromJson("{\"x\":1,\"y\":2}", Point.class).y);
    }
}
