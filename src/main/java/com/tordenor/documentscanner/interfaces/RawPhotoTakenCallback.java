/*
 * Single-method callback that hands its implementer a byte array.
 */
package com.tordenor.documentscanner.interfaces;

public interface RawPhotoTakenCallback {

    void rawPhotoTaken(byte[] rawData);
}
