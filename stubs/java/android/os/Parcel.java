// Stand-in for the Android 4.0.3 (API 15) host class of this name, for running the module off-device.
// In memory: the values in the order written, read back from a position.
package android.os;

import java.util.ArrayList;
import java.util.List;

public final class Parcel {
    private final ArrayList<Object> values = new ArrayList<>();
    private int position;

    public static Parcel obtain() {
        return new Parcel();
    }

    public void recycle() {
        values.clear();
        position = 0;
    }

    /**
     * Here a position counts values written, not bytes as in Android.
     */
    public void setDataPosition(int pos) {
        position = pos;
    }

    /** Overwrites the value at the position, or appends at the end. */
    private void write(Object value) {
        if (position < values.size()) {
            values.set(position, value);
        } else {
            values.add(value);
        }
        position++;
    }

    private Object read() {
        return position < values.size() ? values.get(position++) : null;
    }

    public void writeInt(int value) {
        write(value);
    }

    public int readInt() {
        Object value = read();
        return value instanceof Integer ? (Integer) value : 0;
    }

    public void writeString(String value) {
        write(value);
    }

    public String readString() {
        Object value = read();
        return value instanceof String ? (String) value : null;
    }

    public void writeStrongBinder(IBinder binder) {
        write(binder);
    }

    public IBinder readStrongBinder() {
        Object value = read();
        return value instanceof IBinder ? (IBinder) value : null;
    }

    public void writeInterfaceToken(String descriptor) {
        // Writes 0 where Android writes the caller's strict mode policy.
        writeInt(0);
        writeString(descriptor);
    }

    public void enforceInterface(String descriptor) {
        readInt();
        String header = readString();
        if (!descriptor.equals(header)) {
            throw new SecurityException("Binder invocation to an incorrect interface: " + header);
        }
    }

    public void writeNoException() {
        writeInt(0);
    }

    public void readException() {
        int code = readInt();
        // Any nonzero code throws IllegalStateException here; Android picks the exception type
        // from the code and also accepts a strict mode reply header.
        if (code != 0) {
            throw new IllegalStateException("Remote exception " + code + ": " + readString());
        }
    }

    public <T extends Parcelable> void writeTypedList(List<T> list) {
        if (list == null) {
            writeInt(-1);
            return;
        }
        writeInt(list.size());
        for (T item : list) {
            if (item == null) {
                writeInt(0);
            } else {
                writeInt(1);
                item.writeToParcel(this, 0);
            }
        }
    }

    public <T> ArrayList<T> createTypedArrayList(Parcelable.Creator<T> creator) {
        int count = readInt();
        if (count < 0) {
            return null;
        }
        ArrayList<T> list = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            list.add(readInt() != 0 ? creator.createFromParcel(this) : null);
        }
        return list;
    }
}
