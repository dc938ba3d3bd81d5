package com.google.gson.internal.a;

import com.google.gson.Gson;
import com.google.gson.o;
import com.google.gson.p;

import java.io.IOException;

/**
 * Adapter that reads and writes through the deserializer c and the serializer b when they are set,
 * and otherwise through a delegate looked up from the Gson instance.
 */
public final class l<T> extends o<T> {
    private final l<T>.a_2 f = new a_2();
    private o<T> g;
    private final com.google.gson.h<T> c;
    final Gson a;
    private final p e;
    private final com.google.gson.n<T> b;
    private final com.google.gson.b.a_2<T> d;

    private final class a_2 implements com.google.gson.g, com.google.gson.m {
        private a_2() {
        }
    }

    public l(com.google.gson.n<T> serializer, com.google.gson.h<T> deserializer, Gson gson, com.google.gson.b.a_2<T> typeToken, p skipPast) {
        this.b = serializer;
        this.c = deserializer;
        this.a = gson;
        this.d = typeToken;
        this.e = skipPast;
    }

    @Override
    public T b(com.google.gson.stream.a_2 in) {
        // With no deserializer, reading goes entirely to the lazily resolved delegate.
        if (this.c == null) {
            return b().b(in);
        }
        com.google.gson.i value = com.google.gson.internal.i.a(in);
        // When j() is true for the parsed tree, the deserializer is never called and null is
        // returned.
        if (value.j()) {
            return null;
        }
        return this.c.a(value, this.d.b(), this.f);
    }

    @Override
    public void a(com.google.gson.stream.b_2 out, T value) throws IOException {
        if (this.b == null) {
            b().a(out, value);
        } else if (value == null) {
            out.f();
        } else {
            com.google.gson.internal.i.a(this.b.a(value, this.d.b(), this.f), out);
        }
    }

    // Lazily resolves the adapter that is used when no serializer or deserializer is set
    private o<T> b() {
        // The delegate is looked up at most once; later calls reuse g.
        o<T> d = this.g;
        if (d != null) {
            return d;
        }
        d = this.a.a(this.e, this.d);
        this.g = d;
        return d;
    }
}
