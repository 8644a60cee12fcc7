/*
 * Result of asking which blocks have arrived. Part numbers missing from parts are still to be
 * sent, and complete with info means nothing remains.
 */
package ctrip.business.videoupload.bean;

import ctrip.business.videoupload.http.response.VideoUploadCompleteResponse;
import ctrip.foundation.ProguardKeep;

/**
 * 分块上传状态：parts holds the part numbers (from 1) the server already has.
 */
@ProguardKeep
public class GetBlockUploadStatusResult {
    public long total_size;
    public long part_size;
    public int[] parts;
    public boolean complete;
    public VideoUploadCompleteResponse info;
}
