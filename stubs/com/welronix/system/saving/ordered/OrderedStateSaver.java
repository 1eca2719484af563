// Stand-in for the maker's engine: a sequential binary state writer over a file.
package com.welronix.system.saving.ordered;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Writes values one after another, each after a one-byte type tag that OrderedStateLoader checks.
 * Numbers are big-endian, as DataInputStream reads them. The values are gathered in memory and
 * written to the file by close; if that fails, the file is deleted and the error logged.
 */
public class OrderedStateSaver {
    static final byte BYTE = 1;
    static final byte INT = 2;
    static final byte LONG = 3;
    static final byte BOOLEAN = 4;
    static final byte STRING = 5;
    static final byte NULL_STRING = 6;
    static final byte OBJECT = 7;
    static final byte NULL_OBJECT = 8;

    private final File file;
    private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();

    public OrderedStateSaver(File file) {
        this.file = file;
    }

    public void write(byte value) {
        put(BYTE, value, 1);
    }

    public void write(int value) {
        put(INT, value, 4);
    }

    public void write(long value) {
        put(LONG, value, 8);
    }

    public void write(boolean value) {
        put(BOOLEAN, value ? 1 : 0, 1);
    }

    /** Writes a string, or null. */
    public void write(String value) {
        if (value == null) {
            buffer.write(NULL_STRING);
        } else {
            byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
            put(STRING, bytes.length, 4);
            buffer.write(bytes, 0, bytes.length);
        }
    }

    /** Writes whether object is null, then lets a non-null object save itself. */
    public void write(OrderedSavable object) {
        if (object == null) {
            buffer.write(NULL_OBJECT);
        } else {
            buffer.write(OBJECT);
            object.saveState(this);
        }
    }

    /** Writes everything to the file. */
    public void close() {
        try (FileOutputStream out = new FileOutputStream(file)) {
            buffer.writeTo(out);
        } catch (IOException e) {
            file.delete();
            Log.e("OrderedStateSaver", "Could not save " + file, e);
        }
    }

    private void put(byte type, long value, int size) {
        buffer.write(type);
        for (int shift = (size - 1) * 8; shift >= 0; shift -= 8) {
            buffer.write((int) (value >>> shift));
        }
    }
}
