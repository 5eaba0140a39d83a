/*
 * Flattens a NoteGroup into an Android Parcel and rebuilds it, tracking objects in a Parceler
 * IdentityCollection so that an object already seen in the same pass is written only as its
 * integer identity. write emits the identity and then the fields, handing each note to
 * Note$$Parcelable.write with the same identity map. read must consume the values in exactly the
 * order write produced them. CREATOR is the Android entry point for reading, and each top-level
 * read starts with a new identity map.
 */
package com.tordenor.documentscanner.db.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class NoteGroup$$Parcelable implements Parcelable, ParcelWrapper<NoteGroup> {

	/**
	 * The wrapped instance, returned unchanged by getParcel.
	 */
	private NoteGroup noteGroup$$0;

	public NoteGroup$$Parcelable(NoteGroup noteGroup$$2) {
		noteGroup$$0 = noteGroup$$2;
	}

	@Override
	public void writeToParcel(Parcel parcel$$0, int flags) {
		// Each top-level write starts a new identity map, so identities are numbered from scratch
		// for every parcel.
		write(noteGroup$$0, parcel$$0, flags, new IdentityCollection());
	}

	public static void write(NoteGroup object$$1, Parcel parcel$$1, int flags$$0, IdentityCollection identityMap$$0) {
		// -1 means this object has not been written in this pass; a repeat reference writes only
		// its identity, and read resolves it from its own map.
		int identity$$0 = identityMap$$0 .getKey(object$$1);
		if (identity$$0 != -1) {
			parcel$$1.writeInt(identity$$0);
		} else {
				// The group is registered before its fields are written, so a nested note that
				// refers back to it is written as an identity instead of recursing.
				int identity$$1 = identityMap$$0 .put(object$$1);
				parcel$$1.writeInt(identity$$1);
			parcel$$1.writeInt(object$$1.numOfImagesInPDF);
		if (object$$1.notes == null) {
				// A length of -1 marks a null list, which keeps it distinct from an empty list,
				// written as 0.
				parcel$$1.writeInt(-1);
			} else {
				parcel$$1.writeInt(object$$1.notes.size());
					for (Note item : object$$1.notes) {
					Note$$Parcelable.write(item, parcel$$1, flags$$0, identityMap$$0);
					}
				}
				// The parcel is positional, so these five fields must stay in the same order as
				// the reads in read().
				parcel$$1.writeString(object$$1.pdfPath);
		parcel$$1.writeString(object$$1.name);
			parcel$$1.writeInt(object$$1.id);
		parcel$$1.writeString(object$$1.tag);
			parcel$$1.writeString(object$$1.type);
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public NoteGroup getParcel() {
		return noteGroup$$0;
	}

	public static final Parcelable.Creator<NoteGroup$$Parcelable> CREATOR = new Parcelable.Creator<NoteGroup$$Parcelable>() {
		@Override
		public NoteGroup$$Parcelable createFromParcel(Parcel parcel$$2) {
			// A new identity map for each top-level read, matching the new map used by
			// writeToParcel.
			return new NoteGroup$$Parcelable(read(parcel$$2, new IdentityCollection()));
		}
		@Override
		public NoteGroup$$Parcelable[] newArray(int size) {
			return new NoteGroup$$Parcelable[size];
		}
	};

	public static NoteGroup read(Parcel parcel$$3, IdentityCollection identityMap$$1) {
		NoteGroup object$$4;
		int identity$$2 = parcel$$3.readInt();
		if (identityMap$$1 .containsKey(identity$$2)) {
			// A reserved identity belongs to an object that is still being built, so reaching it
			// again means a reference loop.
			if (identityMap$$1 .isReserved(identity$$2)) {
				throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
			}
			return (NoteGroup)identityMap$$1 .get(identity$$2);
		} else {
				// Reserving an identity and storing the empty instance before reading any fields
				// lets back-references from the notes below resolve to this object.
				int identity$$3 = identityMap$$1 .reserve();
				object$$4 = new NoteGroup();
				identityMap$$1 .put(identity$$3, object$$4);
			object$$4.numOfImagesInPDF = parcel$$3.readInt();
			int size$$1 = parcel$$3.readInt();
				ArrayList<Note> list$$0;
			// A negative size, such as the -1 that write uses for a null list, restores null.
			if (size$$1 < 0) {
					list$$0 = null;
				} else {
					list$$0 = new ArrayList<Note>(size$$1);
						for (int index$$0 = 0; index$$0 < size$$1; index$$0++) {
						Note item$$0;
							item$$0 = Note$$Parcelable.read(parcel$$3, identityMap$$1);
							list$$0 .add(item$$0);
						}
					}
					object$$4.notes = list$$0;
		object$$4.pdfPath = parcel$$3.readString();
		object$$4.name = parcel$$3.readString();
			object$$4.id = parcel$$3.readInt();
		object$$4.tag = parcel$$3.readString();
			object$$4.type = parcel$$3.readString();
			// The finished object is stored under the identity read from the parcel, which is the
			// key later references in the same stream carry.
			identityMap$$1 .put(identity$$2, object$$4);
			return object$$4;
		}
	}

}
