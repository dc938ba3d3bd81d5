package com.google.gson.internal.a;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;

import java.io.IOException;
import java.lang.reflect.Type;

/**
 * Adapter that reads and writes through the deserializer c and the serializer b when they are set,
 * and otherwise through a delegate looked up from the Gson instance.
 */
public final class l<T> extends TypeAdapter<T> {
    private final l<T>.a_2 f = new a_2();
    private TypeAdapter<T> g;
    private final com.google.gson.JsonDeserializer<T> c;
    final Gson a;
    private final TypeAdapterFactory e;
    private final com.google.gson.JsonSerializer<T> b;
    private final com.google.gson.reflect.TypeToken<T> d;

    private final class a_2 implements com.google.gson.JsonDeserializationContext, com.google.gson.JsonSerializationContext {
        private a_2() {
        }

        @Override
        public com.google.gson.JsonElement serialize(Object src) {
            return a.toJsonTree(src);
        }

        @Override
        public com.google.gson.JsonElement serialize(Object src, Type typeOfSrc) {
            return a.toJsonTree(src, typeOfSrc);
        }

        @Override
        public <R> R deserialize(com.google.gson.JsonElement json, Type typeOfT) {
            return a.fromJson(json, typeOfT);
        }
    }

    public l(com.google.gson.JsonSerializer<T> serializer, com.google.gson.JsonDeserializer<T> deserializer, Gson gson, com.google.gson.reflect.TypeToken<T> typeToken, TypeAdapterFactory skipPast) {
        this.b = serializer;
        this.c = deserializer;
        this.a = gson;
        this.d = typeToken;
        this.e = skipPast;
    }

    @Override
    public T read(com.google.gson.stream.JsonReader in) throws IOException {
        // With no deserializer, reading goes entirely to the lazily resolved delegate.
        if (this.c == null) {
            return b().read(in);
        }
        com.google.gson.JsonElement value = com.google.gson.internal.Streams.parse(in);
        // When isJsonNull() is true for the parsed tree, the deserializer is never called and null is
        // returned.
        if (value.isJsonNull()) {
            return null;
        }
        return this.c.deserialize(value, this.d.getType(), this.f);
    }

    @Override
    public void write(com.google.gson.stream.JsonWriter out, T value) throws IOException {
        if (this.b == null) {
            b().write(out, value);
        } else if (value == null) {
            out.nullValue();
        } else {
            com.google.gson.internal.Streams.write(this.b.serialize(value, this.d.getType(), this.f), out);
        }
    }

    // Lazily resolves the adapter that is used when no serializer or deserializer is set
    private TypeAdapter<T> b() {
        // The delegate is looked up at most once; later calls reuse g.
        TypeAdapter<T> d = this.g;
        if (d != null) {
            return d;
        }
        d = this.a.getDelegateAdapter(this.e, this.d);
        this.g = d;
        return d;
    }
}
