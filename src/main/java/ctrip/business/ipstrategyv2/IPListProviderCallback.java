/*
 * Callback that receives the fetched server IP lists: the business and default lists, each split
 * into global and oversea, with the client ip category and the onlyAkamai flag.
 */
package ctrip.business.ipstrategyv2;

import java.util.List;

/** Receives the server IP lists fetched from the server (client ip: domestic, oversea or unknown). */
public interface IPListProviderCallback {
    void onCallback(int clientIp, List<String> businessGlobalList, List<String> businessOverseaList,
                    List<String> defaultBusinessGlobalList, List<String> defaultBusinessOverseaList, boolean onlyAkamai);
}
