/*
 * Robolectric tests that call the DBManager singleton to create documents, add, rename and delete
 * pages, and read the results back. Reads go through DBManager or, for deleted pages, a direct
 * DBFlow query on Note. Counts such as two listed groups assume each test starts with an empty
 * database. The last test round-trips a group with its pages through an Android Parcel using
 * Parceler.
 */
package com.tordenor.documentscanner.db;

import android.os.Parcel;
import android.os.Parcelable;

import com.tordenor.documentscanner.db.models.Note;
import com.tordenor.documentscanner.db.models.NoteGroup;
import com.tordenor.documentscanner.db.models.Note_Table;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Documents and their pages as DBManager stores them in SQLite. The manifest's Application
 * initialises the database before each test.
 */
@RunWith(RobolectricTestRunner.class)
public class DBManagerTest {

    private final DBManager db = DBManager.getInstance();

    /**
     * Collects group names in list order, so the tests can check membership without relying on
     * order.
     */
    private static List<String> names(List<NoteGroup> groups) {
        List<String> names = new ArrayList<>();
        for (NoteGroup group : groups) {
            names.add(group.name);
        }
        return names;
    }

    // --- creating documents and adding pages ---

    @Test
    public void createNoteGroup_storesGroupWithFirstPage() {
        // createNoteGroup takes the page name and a tag. The stored group uses the tag as both
        // name and tag, and has type "Document".
        NoteGroup group = db.createNoteGroup("page1.jpg", "Single");

        NoteGroup stored = db.getNoteGroupById(group.id);
        // A positive id shows that the insert assigned a row id.
        assertTrue(group.id > 0);
        assertEquals("Single", stored.name);
        assertEquals("Single", stored.tag);
        assertEquals("Document", stored.type);
        assertEquals(1, stored.notes.size());
        assertEquals("page1.jpg", stored.notes.get(0).name);
        assertNotNull(stored.notes.get(0).createdAt);
    }

    @Test
    public void insertNote_addsPagesInOrder() {
        NoteGroup group = db.createNoteGroup("page1.jpg", "Single");

        db.insertNote(group, "page2.jpg");
        // insertNote returns the group with its page list. The first result is ignored; the second
        // must hold all three pages in insertion order.
        NoteGroup result = db.insertNote(group, "page3.jpg");

        assertEquals(3, result.notes.size());
        assertEquals("page2.jpg", result.notes.get(1).name);
        assertEquals("page3.jpg", result.notes.get(2).name);
    }

    // --- listing ---

    @Test
    public void getAllNoteGroups_leavesOutSignatures() {
        db.createNoteGroup("a.jpg", "Single");
        db.createNoteGroup("b.jpg", "ID_Card");
        // Groups tagged "Sign" are expected to be left out of getAllNoteGroups.
        db.createNoteGroup("c.png", "Sign");

        List<NoteGroup> groups = db.getAllNoteGroups();

        assertEquals(2, groups.size());
        assertTrue(names(groups).contains("Single"));
        assertTrue(names(groups).contains("ID_Card"));
        // Listed groups come with their pages loaded, one each here.
        assertEquals(1, groups.get(0).notes.size());
    }

    @Test
    public void getAllNoteByTag_returnsOnlyThatTag() {
        db.createNoteGroup("a.jpg", "Single");
        db.createNoteGroup("b.jpg", "ID_Card");

        List<NoteGroup> cards = db.getAllNoteByTag("ID_Card");

        assertEquals(1, cards.size());
        assertEquals("b.jpg", cards.get(0).notes.get(0).name);
    }

    // --- editing ---

    @Test
    public void updateNoteGroupName_renames() {
        NoteGroup group = db.createNoteGroup("a.jpg", "Single");

        // Apostrophes in the name check that quoting survives the update.
        db.updateNoteGroupName(group.id, "Invoice 'May'");

        assertEquals("Invoice 'May'", db.getNoteGroup(group.id).name);
    }

    @Test
    public void updateNoteGroupPDFInfo_recordsPdfPath() {
        NoteGroup group = db.createNoteGroup("a.jpg", "Single");

        // Only the stored path is checked here.
        db.updateNoteGroupPDFInfo(group.id, "/sdcard/Invoice.pdf", 1);

        assertEquals("/sdcard/Invoice.pdf", db.getNoteGroup(group.id).pdfPath);
    }

    // --- deleting ---

    @Test
    public void deleteNote_removesThatPage() {
        NoteGroup group = db.createNoteGroup("a.jpg", "Single");
        group = db.insertNote(group, "b.jpg");

        // Deletes by the note's own id, so only the first page goes.
        db.deleteNote(group.notes.get(0).id);

        List<Note> pages = db.getNoteGroup(group.id).notes;
        assertEquals(1, pages.size());
        assertEquals("b.jpg", pages.get(0).name);
    }

    @Test
    public void deleteNoteGroup_removesGroupAndItsPages() {
        NoteGroup group = db.createNoteGroup("a.jpg", "Single");
        db.insertNote(group, "b.jpg");
        NoteGroup other = db.createNoteGroup("c.jpg", "ID_Card");

        db.deleteNoteGroup(group.id);

        assertNull(db.getNoteGroupById(group.id));
        // A direct query shows the page rows were removed, not just left out of the group's list.
        assertTrue(SQLite.select().from(Note.class).where(Note_Table.noteGroupId.eq(group.id)).queryList().isEmpty());
        // The other group keeps its page.
        assertEquals(1, db.getNoteGroup(other.id).notes.size());
    }

    // --- passing a document between screens ---

    @Test
    public void noteGroupWithNotes_survivesParcel() {
        NoteGroup group = db.createNoteGroup("a.jpg", "ID_Card");
        group = db.insertNote(group, "b.jpg");

        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(Parcels.wrap(group), 0);
        // The read position is reset to 0 before reading back what was just written.
        parcel.setDataPosition(0);
        // Reads back with the test's class loader so the Parceler wrapper class can be found.
        Parcelable read = parcel.readParcelable(getClass().getClassLoader());
        parcel.recycle();
        NoteGroup copy = Parcels.unwrap(read);

        assertEquals(group.id, copy.id);
        assertEquals("ID_Card", copy.name);
        assertEquals("ID_Card", copy.tag);
        assertEquals("Document", copy.type);
        assertEquals(2, copy.notes.size());
        assertEquals(group.notes.get(1).id, copy.notes.get(1).id);
        assertEquals("b.jpg", copy.notes.get(1).name);
        // Ids and createdAt must equal the originals after the copy.
        assertEquals(group.notes.get(1).createdAt, copy.notes.get(1).createdAt);
    }
}
