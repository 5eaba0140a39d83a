/*
 * Holds a group of notes as both a DBFlow table row and a Parceler-serialisable object. The notes
 * list is not a table column: getNotes fills it from the Note table, matching Note.noteGroupId to
 * this group's id. The static comparators sort groups by note count, by the first letter of the
 * name, or by the createdAt of the last note in the list. Every comparator that reads notes calls
 * getNotes, so a sort can run database queries.
 */
package com.tordenor.documentscanner.db.models;

import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.structure.BaseModel;

import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.parceler.Parcel;

@Parcel(analyze = NoteGroup.class)
public class NoteGroup extends BaseModel {
    /**
     * The primary key; the adapters treat a value of 0 or less as a row not yet in the table.
     */
    public int id;

    public String name;

    public String type;

    public String pdfPath;

    public String tag;

    public int numOfImagesInPDF;

    /**
     * The cached notes, filled by getNotes and cleared by NoteGroup_Adapter.delete.
     */
    public List<com.tordenor.documentscanner.db.models.Note> notes;

    // Loads the group's notes from the database when none are cached yet.
    public List<com.tordenor.documentscanner.db.models.Note> getNotes() {
        // An empty list counts the same as null, so a group with no notes runs the query again on
        // every call.
        if (notes == null || notes.isEmpty()) {
            this.notes = SQLite.select()
                    .from(Note.class)
                    .where(Note_Table.noteGroupId.eq(id)).queryList();
        }
        return notes;
    }


    public static Comparator<NoteGroup> _0to9Comparator = new Comparator<NoteGroup>() {
        @Override
        public int compare(NoteGroup o1, NoteGroup o2) {
            // Subtracting the counts gives ascending order; 3 notes against 5 returns -2, so the
            // smaller group sorts first.
            return o1.getNotes().size() - o2.getNotes().size();
        }
    };

    public static Comparator<NoteGroup> _9to0Comparator = new Comparator<NoteGroup>() {
        @Override
        public int compare(NoteGroup o1, NoteGroup o2) {
            return o2.getNotes().size() - o1.getNotes().size();
        }
    };

    public static Comparator<NoteGroup> atozComparator = new Comparator<NoteGroup>() {
        @Override
        public int compare(NoteGroup o1, NoteGroup o2) {
            // Only the first character is compared, after upper-casing, so "apple" and "Avocado"
            // compare equal.
            return o1.name.substring(0, 1).toUpperCase().compareTo(o2.name.substring(0, 1).toUpperCase());
        }
    };
    public static Comparator<NoteGroup> ztoaComparator = new Comparator<NoteGroup>() {
        @Override
        public int compare(NoteGroup o1, NoteGroup o2) {
            return o2.name.substring(0, 1).toUpperCase().compareTo(o1.name.substring(0, 1).toUpperCase());
        }
    };

    public static Comparator<NoteGroup> newToOldComparator = new Comparator<NoteGroup>() {
        @Override
        public int compare(NoteGroup o1, NoteGroup o2) {
            List<com.tordenor.documentscanner.db.models.Note> notes1 = o1.getNotes();
            List<com.tordenor.documentscanner.db.models.Note> notes2 = o2.getNotes();
            // Uses the last note in the list as it was loaded and takes that note's createdAt.
            Date date1 = notes1.get(notes1.size() - 1).createdAt;
            Date date2 = notes2.get(notes2.size() - 1).createdAt;
            // The arguments are swapped, so later dates sort first.
            return date2.compareTo(date1);
        }
    };

    public static Comparator<NoteGroup> oldToNewComparator = new Comparator<NoteGroup>() {
        @Override
        public int compare(NoteGroup o1, NoteGroup o2) {
            List<com.tordenor.documentscanner.db.models.Note> notes1 = o1.getNotes();
            List<com.tordenor.documentscanner.db.models.Note> notes2 = o2.getNotes();
            Date date1 = notes1.get(notes1.size() - 1).createdAt;
            Date date2 = notes2.get(notes2.size() - 1).createdAt;
            // The arguments are in natural order, so earlier dates sort first.
            return date1.compareTo(date2);
        }
    };
}
