/*
 * Receives a captured picture's raw bytes with a rotation in degrees.
 */
package com.tordenor.documentscanner.interfaces;

public interface PhotoTakenCallback {

    void photoTaken(byte[] bytes, int rotationDegrees);
}
