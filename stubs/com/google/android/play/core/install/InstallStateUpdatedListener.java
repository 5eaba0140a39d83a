// Stands in for com.google.android.play.core.install.InstallStateUpdatedListener (Play Core 1.x).
package com.google.android.play.core.install;

public interface InstallStateUpdatedListener {
    void onStateUpdate(InstallState state);
}
