// Stands in for the DBFlow 3.0.0-beta ProcessModelInfo: the models a process-model transaction works on.
package com.raizlabs.android.dbflow.runtime.transaction.process;

import com.raizlabs.android.dbflow.structure.BaseModel;

import java.util.Collection;

public class ProcessModelInfo {

    final Collection<? extends BaseModel> models;

    private ProcessModelInfo(Collection<? extends BaseModel> models) {
        this.models = models;
    }

    public static ProcessModelInfo withModels(Collection<? extends BaseModel> models) {
        return new ProcessModelInfo(models);
    }
}
