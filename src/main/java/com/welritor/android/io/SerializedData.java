/*
 * Serializes objects with Kryo through a singleton that keeps one Kryo per thread, because a Kryo
 * instance is not meant for concurrent use. toBytes writes with writeObjectOrNull, so a null
 * entity survives the round trip, and toEntity must be given the same type to read it back.
 */
package com.welritor.android.io;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.KryoException;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.welritor.android.log.FileLog;

import org.objenesis.strategy.StdInstantiatorStrategy;

/**
 * Turns entities into bytes and back with Kryo (one Kryo per thread). Unreadable bytes give null.
 */
public class SerializedData {

    private static final SerializedData instance = new SerializedData();

    private final ThreadLocal<Kryo> kryo = new ThreadLocal<Kryo>() {
        @Override
        protected Kryo initialValue() {
            Kryo kryo = new Kryo();
            // Falls back to Objenesis when a class has no no-arg constructor, so such classes can
            // still be read.
            kryo.setInstantiatorStrategy(new Kryo.DefaultInstantiatorStrategy(new StdInstantiatorStrategy()));
            return kryo;
        }
    };

    public static SerializedData getInstance() {
        return instance;
    }

    public <T> byte[] toBytes(T entity, Class<T> type) {
        // Starts with a 256-byte buffer that grows without limit (-1).
        Output output = new Output(256, -1);
        kryo.get().writeObjectOrNull(output, entity, type);
        return output.toBytes();
    }

    public <T> T toEntity(byte[] data, Class<T> type) {
        if (data == null || data.length == 0) {
            return null;
        }
        try {
            return kryo.get().readObjectOrNull(new Input(data), type);
        } catch (KryoException e) {
            FileLog.e("SerializedData", e);
            return null;
        }
    }
}
