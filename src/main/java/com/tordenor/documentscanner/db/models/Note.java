package com.tordenor.documentscanner.db.models;

import android.net.Uri;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.structure.BaseModel;
import com.raizlabs.android.dbflow.structure.container.ForeignKeyContainer;
import com.tordenor.documentscanner.main.Const;

import java.io.File;
import java.util.Date;

import org.parceler.Parcel;
import org.parceler.Transient;

/**
 * One page image stored in the `Note` table. Its group is referenced by noteGroupId, held here as
 * a ForeignKeyContainer carrying the group's id.
 */
@Parcel(analyze = Note.class)
public class Note extends BaseModel {
    public int id;

    // File name of the page image inside Const.FOLDERS.CROP_IMAGE_PATH.
    public String name;

    public Date createdAt;

    // Not parcelled: only the database needs the link to the group.
    @Transient
    ForeignKeyContainer<NoteGroup> noteGroupForeignKeyContainer;

    public void associateNoteGroup(NoteGroup noteGroup) {
        noteGroupForeignKeyContainer = FlowManager.getContainerAdapter(NoteGroup.class).toForeignKeyContainer(noteGroup);
    }

    public Uri getImagePath() {
        return Uri.fromFile(new File(Const.FOLDERS.CROP_IMAGE_PATH, name));
    }
}
