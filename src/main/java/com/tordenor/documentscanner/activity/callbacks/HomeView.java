/*
 * Extends BaseView with callbacks to show one note group, a list of them, or an empty-state
 * message.
 */
package com.tordenor.documentscanner.activity.callbacks;

import com.tordenor.documentscanner.db.models.NoteGroup;

import java.util.List;

public interface HomeView extends BaseView {
    void loadNoteGroup(NoteGroup noteGroup);

    void loadNoteGroups(List<NoteGroup> noteGroups);

    void showEmptyMessage();
}
