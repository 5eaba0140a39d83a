// Stands in for the DBFlow 3.0.0-beta SaveModelTransaction: saves each model of a ProcessModelInfo; onExecute runs synchronously.
package com.raizlabs.android.dbflow.runtime.transaction.process;

import com.raizlabs.android.dbflow.structure.BaseModel;

public class SaveModelTransaction {

    private final ProcessModelInfo processModelInfo;

    public SaveModelTransaction(ProcessModelInfo processModelInfo) {
        this.processModelInfo = processModelInfo;
    }

    public void onExecute() {
        for (BaseModel model : processModelInfo.models) {
            model.save();
        }
    }
}
