/*
 * Lets a sparse boolean map travel through a Parcel. writeToParcel flattens it to a count, a key
 * array and a value array. The private Parcel constructor, reached through CREATOR, reads them
 * back in the same order and puts each pair in again.
 */
package com.tordenor.documentscanner.activity.adapters;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseBooleanArray;

/**
 * A SparseBooleanArray that can be put into a Bundle. Keys and values are written as two arrays
 * in key order.
 */
public class ParcelableSparseBooleanArray extends SparseBooleanArray implements Parcelable {

    public static final Creator<ParcelableSparseBooleanArray> CREATOR = new Creator<ParcelableSparseBooleanArray>() {
        @Override
        public ParcelableSparseBooleanArray createFromParcel(Parcel source) {
            return new ParcelableSparseBooleanArray(source);
        }

        @Override
        public ParcelableSparseBooleanArray[] newArray(int size) {
            return new ParcelableSparseBooleanArray[size];
        }
    };

    public ParcelableSparseBooleanArray() {
        super();
    }

    private ParcelableSparseBooleanArray(Parcel source) {
        super();
        // The count is read first so both arrays can be sized before they are filled; the reads
        // must keep the write order of count, keys, values.
        int size = source.readInt();
        int[] keys = new int[size];
        boolean[] values = new boolean[size];
        source.readIntArray(keys);
        source.readBooleanArray(values);
        for (int i = 0; i < size; i++) {
            put(keys[i], values[i]);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        int size = size();
        int[] keys = new int[size];
        boolean[] values = new boolean[size];
        // keyAt and valueAt walk the entries by index, so key i and value i describe the same
        // entry. Example: {2:true, 5:true} is written as 2, [2,5], [true,true].
        for (int i = 0; i < size; i++) {
            keys[i] = keyAt(i);
            values[i] = valueAt(i);
        }
        dest.writeInt(size);
        dest.writeIntArray(keys);
        dest.writeBooleanArray(values);
    }
}
