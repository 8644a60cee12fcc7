/*
 * Holds the id that names the new upload in later requests.
 */
package ctrip.business.videoupload.http.response;

import ctrip.foundation.ProguardKeep;

/**
 * The first upload service's answer to create: the new upload's id.
 */
@ProguardKeep
public class CreateUploadIdResponse {
    public String uploadid;
}
