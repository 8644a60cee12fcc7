/*
 * Wraps a response's detail entries; the getter returns the stored list itself.
 */
package com.ctrip.implus.lib.model;

import java.util.List;

public class GetConsInfoByGidsResp {
    private List<GetConsInfoByGidsRespDetail> details;

    public List<GetConsInfoByGidsRespDetail> getDetails() {
        return details;
    }

    public void setDetails(List<GetConsInfoByGidsRespDetail> details) {
        this.details = details;
    }
}
