/*
 * Matches GetBlockUploadStatusResult field for field. Part numbers missing from parts are still
 * absent on the server.
 */
package ctrip.business.videoupload.http.response;

import ctrip.foundation.ProguardKeep;

/**
 * The first upload service's answer to list: the parts it holds (numbered from 1), and the
 * merged file's info once the upload is complete.
 */
@ProguardKeep
public class GetBlockUploadStatusResponse {
    public long total_size;
    public long part_size;
    public int[] parts;
    public boolean complete;
    public VideoUploadCompleteResponse info;
}
