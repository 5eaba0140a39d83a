/*
 * Singleton over DBFlow queries for note groups and their notes. createNoteGroup saves a group,
 * then insertNote adds a first note and reloads the group through getNoteGroup. Each read method
 * fills every group's notes list via getNotes before returning it. Groups tagged "Sign" are left
 * out by getAllNoteGroups and getAllNoteByTag but returned by getAllNoteSign when asked for that
 * tag.
 */
package com.tordenor.documentscanner.db;

import com.tordenor.documentscanner.db.models.Note;
import com.tordenor.documentscanner.db.models.NoteGroup;
import com.tordenor.documentscanner.db.models.NoteGroup_Table;
import com.tordenor.documentscanner.db.models.Note_Table;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.language.Select;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DBManager {

    private static final String TAG = DBManager.class.getSimpleName();

    private static DBManager ourInstance = new DBManager();

    public static DBManager getInstance() {
        return ourInstance;
    }

    private DBManager() {
    }

    public NoteGroup createNoteGroup(String name, String tag) {
        NoteGroup noteGroup = new NoteGroup();
        // The group takes the tag as its name; the name argument goes to the first note instead.
        noteGroup.name = tag;
        noteGroup.tag = tag;
        noteGroup.type = "Document";
        noteGroup.save();
        return insertNote(noteGroup, name);
    }

    public NoteGroup insertNote(NoteGroup noteGroup, String name) {
        // An id above zero is taken to mean save assigned a row id; otherwise no note is made and
        // null returns.
        if (noteGroup.id > 0) {
            Note note = new Note();
            note.name = name;
            note.createdAt = new Date();
            note.associateNoteGroup(noteGroup);
            note.save();
            // Reloading makes the returned group's notes include the note just saved.
            return getNoteGroup(noteGroup.id);
        }
        return null;
    }

    public List<NoteGroup> getAllNoteGroups() {
        List<NoteGroup> resultNoteGroup = new Select().from(NoteGroup.class).where(NoteGroup_Table.tag.notEq("Sign")).queryList();
        List<NoteGroup> result = new ArrayList<>();
        for (NoteGroup noteGroup : resultNoteGroup) {
            noteGroup.notes = noteGroup.getNotes();
            result.add(noteGroup);
        }

        return result;
    }

    public List<NoteGroup> getAllNoteByTag(String tag) {
        // The notEq clause only matters when tag is "Sign", in which case the result is always
        // empty.
        List<NoteGroup> resultNoteGroup = new Select().from(NoteGroup.class).where(NoteGroup_Table.tag.eq(tag), NoteGroup_Table.tag.notEq("Sign")).queryList();
        List<NoteGroup> result = new ArrayList<>();
        for (NoteGroup noteGroup : resultNoteGroup) {
            noteGroup.notes = noteGroup.getNotes();
            result.add(noteGroup);
        }

        return result;
    }

    public NoteGroup getNoteGroupById(int id) {
        List<NoteGroup> resultNoteGroup = new Select().from(NoteGroup.class).where(NoteGroup_Table.id.eq(id)).queryList();
        List<NoteGroup> result = new ArrayList<>();
        for (NoteGroup noteGroup : resultNoteGroup) {
            noteGroup.notes = noteGroup.getNotes();
            result.add(noteGroup);
        }
        // Gives the first matching group, or null when no row has that id.
        return result.size() > 0 ? result.get(0) : null;
    }


    public List<NoteGroup> getAllNoteSign(String tag) {
        List<NoteGroup> resultNoteGroup = new Select().from(NoteGroup.class).where(NoteGroup_Table.tag.eq(tag)).queryList();
        List<NoteGroup> result = new ArrayList<>();
        for (NoteGroup noteGroup : resultNoteGroup) {
            noteGroup.notes = noteGroup.getNotes();
            result.add(noteGroup);
        }

        return result;
    }

    public NoteGroup getNoteGroup(int noteGroupId) {
        NoteGroup noteGroup = SQLite.select().from(NoteGroup.class).where(NoteGroup_Table.id.eq(noteGroupId)).querySingle();
        // The id must exist: querySingle gives null for an unknown id and this dereference then
        // throws.
        noteGroup.notes = noteGroup.getNotes();
        return noteGroup;
    }

    public void deleteNoteGroup(int noteGroupId) {
        // Notes go first so that none is left referring to a removed group.
        SQLite.delete(Note.class).where(Note_Table.noteGroupId.eq(noteGroupId)).query();
        SQLite.delete(NoteGroup.class).where(NoteGroup_Table.id.eq(noteGroupId)).query();
    }

    public void deleteNote(int noteId) {
        SQLite.delete(Note.class).where(Note_Table.id.eq(noteId)).query();
    }

    public void updateNoteGroupName(int noteGroupId, String name) {
        SQLite.update(NoteGroup.class).set(NoteGroup_Table.name.eq(name)).where(NoteGroup_Table.id.eq(noteGroupId)).query();
    }

    public void updateNoteGroupPDFInfo(int noteGroupId, String pdfPath , int pdfLength) {
        SQLite.update(NoteGroup.class).set(NoteGroup_Table.pdfPath.eq(pdfPath)).where(NoteGroup_Table.id.eq(noteGroupId)).query();

    }

}
