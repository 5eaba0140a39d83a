// Stands in for the DBFlow 3.0.0-beta InsertModelTransaction: inserts each model of a ProcessModelInfo; onExecute runs synchronously.
package com.raizlabs.android.dbflow.runtime.transaction.process;

import com.raizlabs.android.dbflow.structure.BaseModel;

public class InsertModelTransaction {

    private final ProcessModelInfo processModelInfo;

    public InsertModelTransaction(ProcessModelInfo processModelInfo) {
        this.processModelInfo = processModelInfo;
    }

    public void onExecute() {
        for (BaseModel model : processModelInfo.models) {
            model.insert();
        }
    }
}
