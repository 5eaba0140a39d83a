// Stands in for the DBFlow 3.0.0-beta UpdateModelListTransaction: updates each model of a ProcessModelInfo; onExecute runs synchronously.
package com.raizlabs.android.dbflow.runtime.transaction.process;

import com.raizlabs.android.dbflow.structure.BaseModel;

public class UpdateModelListTransaction {

    private final ProcessModelInfo processModelInfo;

    public UpdateModelListTransaction(ProcessModelInfo processModelInfo) {
        this.processModelInfo = processModelInfo;
    }

    public void onExecute() {
        for (BaseModel model : processModelInfo.models) {
            model.update();
        }
    }
}
