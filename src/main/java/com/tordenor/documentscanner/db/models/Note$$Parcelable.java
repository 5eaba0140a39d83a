/*
 * Writes a Note into a Parcel and reads it back using Parceler's identity keys. Each object gets
 * an integer key in an IdentityCollection, and that key is written first. A note already seen in
 * the same pass is written as its key alone, and read returns the instance already built for that
 * key. writeToParcel and CREATOR each start a new collection, so this sharing lasts only for one
 * write or read pass.
 */
package com.tordenor.documentscanner.db.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

/**
 * Parcelable wrapper for Note. It writes and reads fields in one fixed order and shares identity
 * keys with NoteGroup$$Parcelable. The group link is not written.
 */
public class Note$$Parcelable implements Parcelable, ParcelWrapper<Note> {

	private Note note$$0;

	public Note$$Parcelable(Note note$$2) {
		note$$0 = note$$2;
	}

	@Override
	public void writeToParcel(Parcel parcel$$0, int flags) {
		write(note$$0, parcel$$0, flags, new IdentityCollection());
	}

	public static void write(Note object$$1, Parcel parcel$$1, int flags$$0, IdentityCollection identityMap$$0) {
		// -1 means this note has not been written yet in this pass.
		int identity$$0 = identityMap$$0 .getKey(object$$1);
		if (identity$$0 != -1) {
			parcel$$1.writeInt(identity$$0);
		} else {
			// Registered before the fields are written, so a later reference to the same note in
			// this pass is written as its key only.
			int identity$$1 = identityMap$$0 .put(object$$1);
			parcel$$1.writeInt(identity$$1);
			// The field order must match read exactly: createdAt, name, id.
			parcel$$1.writeSerializable(object$$1.createdAt);
			parcel$$1.writeString(object$$1.name);
			parcel$$1.writeInt(object$$1.id);
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public Note getParcel() {
		return note$$0;
	}

	public static final Parcelable.Creator<Note$$Parcelable> CREATOR = new Parcelable.Creator<Note$$Parcelable>() {
		@Override
		public Note$$Parcelable createFromParcel(Parcel parcel$$2) {
			return new Note$$Parcelable(read(parcel$$2, new IdentityCollection()));
		}
		@Override
		public Note$$Parcelable[] newArray(int size) {
			return new Note$$Parcelable[size];
		}
	};

	public static Note read(Parcel parcel$$3, IdentityCollection identityMap$$1) {
		Note object$$4;
		// The key always comes first. Fields follow only when this key has not been met before in
		// the pass.
		int identity$$2 = parcel$$3.readInt();
		if (identityMap$$1 .containsKey(identity$$2)) {
			// A reserved key has a slot but no finished object yet. Meeting it again means a note
			// refers back to itself while it is still being built.
			if (identityMap$$1 .isReserved(identity$$2)) {
				throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
			}
			return (Note)identityMap$$1 .get(identity$$2);
		} else {
			// The object is placed under a reserved slot before its fields are read, so nested
			// reads can see it as in progress.
			int identity$$3 = identityMap$$1 .reserve();
			object$$4 = new Note();
			identityMap$$1 .put(identity$$3, object$$4);
			object$$4.createdAt = (Date) parcel$$3.readSerializable();
			object$$4.name = parcel$$3.readString();
			object$$4.id = parcel$$3.readInt();
			// Also stored under the key read from the parcel, so later occurrences of that key
			// return this same instance.
			identityMap$$1 .put(identity$$2, object$$4);
			return object$$4;
		}
	}

}
