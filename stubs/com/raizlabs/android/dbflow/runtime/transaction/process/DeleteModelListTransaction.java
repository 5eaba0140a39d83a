// Stands in for the DBFlow 3.0.0-beta DeleteModelListTransaction: deletes each model of a ProcessModelInfo; onExecute runs synchronously.
package com.raizlabs.android.dbflow.runtime.transaction.process;

import com.raizlabs.android.dbflow.structure.BaseModel;

public class DeleteModelListTransaction {

    private final ProcessModelInfo processModelInfo;

    public DeleteModelListTransaction(ProcessModelInfo processModelInfo) {
        this.processModelInfo = processModelInfo;
    }

    public void onExecute() {
        for (BaseModel model : processModelInfo.models) {
            model.delete();
        }
    }
}
