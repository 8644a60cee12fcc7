/*
 * Pairs a local id with a flag telling whether that item's upload is in progress.
 */
package ctrip.android.imlib.nodb.sdk.event;

public class IMFileUploadEvent {

    public String localId;
    public boolean isUploading;

    public IMFileUploadEvent(String id, boolean upload) {
        localId = id;
        isUploading = upload;
    }
}
