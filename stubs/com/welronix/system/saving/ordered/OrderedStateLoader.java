// Stand-in for the maker's engine: a sequential binary state reader over a file.
package com.welronix.system.saving.ordered;

import com.welronix.system.saving.StateSaverException;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Reads back what OrderedStateSaver wrote, in the same order. A missing, damaged or short file,
 * or a read of another type than was written, throws StateSaverException.
 */
public class OrderedStateLoader {
    private final DataInputStream in;
    private final long fileLength;

    public OrderedStateLoader(File file) throws StateSaverException {
        try {
            in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)));
        } catch (IOException e) {
            throw new StateSaverException("Cannot open " + file, e);
        }
        fileLength = file.length();
    }

    public byte readByte() throws StateSaverException {
        try {
            expect(OrderedStateSaver.BYTE);
            return in.readByte();
        } catch (IOException e) {
            throw damaged(e);
        }
    }

    public int readInt() throws StateSaverException {
        try {
            expect(OrderedStateSaver.INT);
            return in.readInt();
        } catch (IOException e) {
            throw damaged(e);
        }
    }

    public long readLong() throws StateSaverException {
        try {
            expect(OrderedStateSaver.LONG);
            return in.readLong();
        } catch (IOException e) {
            throw damaged(e);
        }
    }

    public boolean readBoolean() throws StateSaverException {
        try {
            expect(OrderedStateSaver.BOOLEAN);
            return in.readBoolean();
        } catch (IOException e) {
            throw damaged(e);
        }
    }

    /** Reads a string, or null if null was written. */
    public String readString() throws StateSaverException {
        try {
            byte type = in.readByte();
            if (type == OrderedStateSaver.NULL_STRING) {
                return null;
            }
            if (type != OrderedStateSaver.STRING) {
                throw wrongType(OrderedStateSaver.STRING, type);
            }
            int length = in.readInt();
            if (length < 0 || length > fileLength) {
                throw new StateSaverException("Damaged string length " + length);
            }
            byte[] bytes = new byte[length];
            in.readFully(bytes);
            return new String(bytes, StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw damaged(e);
        }
    }

    /** Whether the next object was written not null; if so, the caller reads it next. */
    public boolean readObjectNotNull() throws StateSaverException {
        try {
            byte type = in.readByte();
            if (type != OrderedStateSaver.OBJECT && type != OrderedStateSaver.NULL_OBJECT) {
                throw wrongType(OrderedStateSaver.OBJECT, type);
            }
            return type == OrderedStateSaver.OBJECT;
        } catch (IOException e) {
            throw damaged(e);
        }
    }

    public void close() {
        try {
            in.close();
        } catch (IOException e) {
            // Nothing was written, so nothing is lost.
        }
    }

    private void expect(byte type) throws IOException, StateSaverException {
        byte found = in.readByte();
        if (found != type) {
            throw wrongType(type, found);
        }
    }

    private static StateSaverException wrongType(byte expected, byte found) {
        return new StateSaverException("Expected value of type " + expected + " but found " + found);
    }

    private static StateSaverException damaged(IOException e) {
        return new StateSaverException("Saved state is damaged or short", e);
    }
}
