/*
 * Describes a saved signature file and takes its name and signing date from the file name. The
 * static comparators sort groups by name or by date. Groups can be passed between Android
 * components as a Parcelable.
 */
package com.tordenor.documentscanner.db.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

public class SignGroup implements Parcelable {
    public String name;

    public Date signedAt;

    public String path;

    public static Comparator<SignGroup> atozComparator = new Comparator<SignGroup>() {
        @Override
        public int compare(SignGroup o1, SignGroup o2) {
            // Upper-casing in the default locale makes the comparison case-insensitive; a null
            // name throws NullPointerException.
            return o1.name.toUpperCase().compareTo(o2.name.toUpperCase());
        }
    };

    public static Comparator<SignGroup> ztoaComparator = new Comparator<SignGroup>() {

        @Override
        public int compare(SignGroup o1, SignGroup o2) {
            // Runs the same comparison with the arguments swapped, which gives Z to A order.
            return o2.name.toUpperCase().compareTo(o1.name.toUpperCase());
        }
    };

    public static Comparator<SignGroup> newToOldComparator = new Comparator<SignGroup>() {

        @Override
        public int compare(SignGroup o1, SignGroup o2) {
            // Newest first. A null signedAt throws NullPointerException.
            Date a = o1.signedAt;
            Date b = o2.signedAt;
            return b.compareTo(a);
        }
    };

    public static Comparator<SignGroup> oldToNewComparator = new Comparator<SignGroup>() {

        @Override
        public int compare(SignGroup o1, SignGroup o2) {
            Date a = o1.signedAt;
            Date b = o2.signedAt;
            // Sorts oldest first, and a null signedAt throws here as well.
            return a.compareTo(b);
        }
    };

    // File names look like <name>_<yyyyMMdd>_<suffix>
    public SignGroup(String path) {
        this.path = path;
        String fileName = path.substring(path.lastIndexOf("/") + 1);
        // Both cuts use lastIndexOf, so underscores inside the name survive: my_doc_D_x.png loses
        // _x.png and leaves my_doc_D, which gives the name my_doc and the date string D. A file
        // name with no underscore makes substring throw StringIndexOutOfBoundsException.
        fileName = fileName.substring(0, fileName.lastIndexOf("_"));
        this.name = fileName.substring(0, fileName.lastIndexOf("_"));
        String dateString = fileName.substring(fileName.lastIndexOf("_") + 1);
        try {
            this.signedAt = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).parse(dateString);
        } catch (ParseException e) {
            // A date that fails to parse falls back to the current time, so the constructor does
            // not fail.
            this.signedAt = Calendar.getInstance().getTime();
            e.printStackTrace();
        }
    }

    /**
     * signedAt travels as milliseconds after the name and path.
     */
    protected SignGroup(Parcel in) {
        // Reads fields in the same order writeToParcel writes them: name, path, then the time
        // value.
        name = in.readString();
        path = in.readString();
        signedAt = new Date(in.readLong());
    }

    public static final Creator<SignGroup> CREATOR = new Creator<SignGroup>() {
        @Override
        public SignGroup createFromParcel(Parcel in) {
            return new SignGroup(in);
        }

        @Override
        public SignGroup[] newArray(int size) {
            return new SignGroup[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(path);
        // Requires a non-null signedAt; otherwise this throws NullPointerException.
        dest.writeLong(signedAt.getTime());
    }
}
