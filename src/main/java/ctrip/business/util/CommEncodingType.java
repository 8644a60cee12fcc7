/*
 * Lists the body encodings in a fixed order. Because the wire code comes from position, new
 * constants must go at the end.
 */
package ctrip.business.util;

/**
 * How a SOTP body is encoded. The wire code is the ordinal minus one, so None is -1, Normal 0 and
 * UTF8 1 (the codes the response head gives back); model.header.SerializeCode has the same order.
 */
public enum CommEncodingType {
    None,
    Normal,
    UTF8,
    PB,
    Json,
    PBJson,
    JsonPB,
    SotpJson,
    SotpPB,
    PBSotp,
    JsonSotp,
    GraphQL
}
