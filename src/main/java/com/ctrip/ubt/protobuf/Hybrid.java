/*
 * Holds the Hybrid protobuf message, nine optional scalar fields, and converts it to and from
 * bytes through the Wire library. Its life cycle matches the other messages here: construct
 * directly, or fill a Builder by setters or by ProtoAdapter_Hybrid.decode, then build an immutable
 * instance. newBuilder reopens an instance for changes. encodedSize and encode must cover the same
 * fields with the same tags so that the length prefix matches the written bytes. Tags outside 1 to
 * 9 are kept as unknown fields and re-emitted on encode.
 */
package com.ctrip.ubt.protobuf;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.WireField;
import com.squareup.wire.internal.Internal;

import java.io.IOException;

import okio.ByteString;

/**
 * An event sent by a web page (m_hybrid).
 */
public final class Hybrid extends Message<Hybrid, Hybrid.Builder> {
  /**
   * Created during class initialization, so it exists before any constructor passes it to super.
   * It is the only codec instance for the type.
   */
  public static final ProtoAdapter<Hybrid> ADAPTER = new ProtoAdapter_Hybrid();

  private static final long serialVersionUID = 0L;

  @WireField(tag = 1, adapter = "com.squareup.wire.ProtoAdapter#INT64")
  public final Long ts;

  @WireField(tag = 2, adapter = "com.squareup.wire.ProtoAdapter#STRING")
  public final String type;

  /**
   * realtime is an INT32 here, while Exposure stores its realtime as a BOOL, so the values are not
   * interchangeable without conversion.
   */
  @WireField(tag = 3, adapter = "com.squareup.wire.ProtoAdapter#INT32")
  public final Integer realtime;

  /**
   * common is a plain STRING at tag 4, not a nested Common message. Its content is never parsed by
   * this class.
   */
  @WireField(tag = 4, adapter = "com.squareup.wire.ProtoAdapter#STRING")
  public final String common;

  /**
   * Tag numbers differ from Exposure for fields with the same name: pvid is 5 here and 2 there.
   * Bytes of one message therefore decode into the wrong fields with the other's adapter.
   */
  @WireField(tag = 5, adapter = "com.squareup.wire.ProtoAdapter#INT64")
  public final Long pvid;

  @WireField(tag = 6, adapter = "com.squareup.wire.ProtoAdapter#STRING")
  public final String page;

  @WireField(tag = 7, adapter = "com.squareup.wire.ProtoAdapter#STRING")
  public final String data;

  @WireField(tag = 8, adapter = "com.squareup.wire.ProtoAdapter#INT64")
  public final Long sid;

  @WireField(tag = 9, adapter = "com.squareup.wire.ProtoAdapter#INT64")
  public final Long sequence;

  /**
   * Delegates with an empty set of unknown fields.
   */
  public Hybrid(Long ts, String type, Integer realtime, String common, Long pvid, String page, String data, Long sid, Long sequence) {
    this(ts, type, realtime, common, pvid, page, data, sid, sequence, ByteString.EMPTY);
  }

  /**
   * unknownFields preserves tags that decode did not map to a field, so re-encoding returns them
   * to the output.
   */
  public Hybrid(Long ts, String type, Integer realtime, String common, Long pvid, String page, String data, Long sid, Long sequence, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.ts = ts;
    this.type = type;
    this.realtime = realtime;
    this.common = common;
    this.pvid = pvid;
    this.page = page;
    this.data = data;
    this.sid = sid;
    this.sequence = sequence;
  }

  /**
   * Loads a new Builder with every field and the unknown fields. redact and any code that edits a
   * message go through here, and the original keeps its final fields.
   */
  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.ts = ts;
    builder.type = type;
    builder.realtime = realtime;
    builder.common = common;
    builder.pvid = pvid;
    builder.page = page;
    builder.data = data;
    builder.sid = sid;
    builder.sequence = sequence;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof Hybrid)) return false;
    Hybrid o = (Hybrid) other;
    // Unknown fields take part in equality. Each nullable field compares with Internal.equals,
    // which treats two nulls as equal.
    return unknownFields().equals(o.unknownFields())
        && Internal.equals(ts, o.ts)
        && Internal.equals(type, o.type)
        && Internal.equals(realtime, o.realtime)
        && Internal.equals(common, o.common)
        && Internal.equals(pvid, o.pvid)
        && Internal.equals(page, o.page)
        && Internal.equals(data, o.data)
        && Internal.equals(sid, o.sid)
        && Internal.equals(sequence, o.sequence);
  }

  @Override
  public int hashCode() {
    // The cached value lives in the inherited hashCode field, and 0 marks "not yet computed", so a
    // computed 0 is recomputed on each call. For example, with unknown-field hash h and only
    // realtime = 1 set, the steps give h*37 + 0 for ts, then *37 + 0 for type, then *37 + 1 for
    // realtime.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + (ts != null ? ts.hashCode() : 0);
      result = result * 37 + (type != null ? type.hashCode() : 0);
      result = result * 37 + (realtime != null ? realtime.hashCode() : 0);
      result = result * 37 + (common != null ? common.hashCode() : 0);
      result = result * 37 + (pvid != null ? pvid.hashCode() : 0);
      result = result * 37 + (page != null ? page.hashCode() : 0);
      result = result * 37 + (data != null ? data.hashCode() : 0);
      result = result * 37 + (sid != null ? sid.hashCode() : 0);
      result = result * 37 + (sequence != null ? sequence.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    if (ts != null) builder.append(", ts=").append(ts);
    if (type != null) builder.append(", type=").append(type);
    if (realtime != null) builder.append(", realtime=").append(realtime);
    if (common != null) builder.append(", common=").append(common);
    if (pvid != null) builder.append(", pvid=").append(pvid);
    if (page != null) builder.append(", page=").append(page);
    if (data != null) builder.append(", data=").append(data);
    if (sid != null) builder.append(", sid=").append(sid);
    if (sequence != null) builder.append(", sequence=").append(sequence);
    // The leading ", " of the first part is swapped for "Hybrid{". For example, type "t" and sid 3
    // give "Hybrid{type=t, sid=3}", and a message with no fields gives "Hybrid{}".
    return builder.replace(0, 2, "Hybrid{").append('}').toString();
  }

  public static final class Builder extends Message.Builder<Hybrid, Builder> {
    public Long ts;
    public String type;
    public Integer realtime;
    public String common;
    public Long pvid;
    public String page;
    public String data;
    public Long sid;
    public Long sequence;

    /**
     * Every field starts null, which means absent on the wire.
     */
    public Builder() {
    }

    /**
     * Setters accept any value, null included, without checks, and return this so calls can be
     * chained.
     */
    public Builder ts(Long ts) {
      this.ts = ts;
      return this;
    }

    public Builder type(String type) {
      this.type = type;
      return this;
    }

    public Builder realtime(Integer realtime) {
      this.realtime = realtime;
      return this;
    }

    public Builder common(String common) {
      this.common = common;
      return this;
    }

    public Builder pvid(Long pvid) {
      this.pvid = pvid;
      return this;
    }

    public Builder page(String page) {
      this.page = page;
      return this;
    }

    public Builder data(String data) {
      this.data = data;
      return this;
    }

    public Builder sid(Long sid) {
      this.sid = sid;
      return this;
    }

    public Builder sequence(Long sequence) {
      this.sequence = sequence;
      return this;
    }

    @Override
    public Hybrid build() {
      // buildUnknownFields returns whatever decode or newBuilder put into the builder's
      // unknown-field buffer.
      return new Hybrid(ts, type, realtime, common, pvid, page, data, sid, sequence, super.buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_Hybrid extends ProtoAdapter<Hybrid> {
    ProtoAdapter_Hybrid() {
      // LENGTH_DELIMITED: a nested Hybrid is written with a length prefix, and that prefix comes
      // from encodedSize.
      super(FieldEncoding.LENGTH_DELIMITED, Hybrid.class);
    }

    @Override
    public int encodedSize(Hybrid value) {
      // Each present field adds its key byte plus payload. For example, type "ab" at tag 2 costs 1
      // + 1 + 2 = 4 bytes. A negative realtime costs 1 + 10 bytes, because an int32 below 0 is
      // sign-extended to a 10-byte varint.
      return (value.ts != null ? ProtoAdapter.INT64.encodedSizeWithTag(1, value.ts) : 0)
          + (value.type != null ? ProtoAdapter.STRING.encodedSizeWithTag(2, value.type) : 0)
          + (value.realtime != null ? ProtoAdapter.INT32.encodedSizeWithTag(3, value.realtime) : 0)
          + (value.common != null ? ProtoAdapter.STRING.encodedSizeWithTag(4, value.common) : 0)
          + (value.pvid != null ? ProtoAdapter.INT64.encodedSizeWithTag(5, value.pvid) : 0)
          + (value.page != null ? ProtoAdapter.STRING.encodedSizeWithTag(6, value.page) : 0)
          + (value.data != null ? ProtoAdapter.STRING.encodedSizeWithTag(7, value.data) : 0)
          + (value.sid != null ? ProtoAdapter.INT64.encodedSizeWithTag(8, value.sid) : 0)
          + (value.sequence != null ? ProtoAdapter.INT64.encodedSizeWithTag(9, value.sequence) : 0)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, Hybrid value) throws IOException {
      // Written in ascending tag order, and null fields are left out entirely.
      if (value.ts != null) ProtoAdapter.INT64.encodeWithTag(writer, 1, value.ts);
      if (value.type != null) ProtoAdapter.STRING.encodeWithTag(writer, 2, value.type);
      if (value.realtime != null) ProtoAdapter.INT32.encodeWithTag(writer, 3, value.realtime);
      if (value.common != null) ProtoAdapter.STRING.encodeWithTag(writer, 4, value.common);
      if (value.pvid != null) ProtoAdapter.INT64.encodeWithTag(writer, 5, value.pvid);
      if (value.page != null) ProtoAdapter.STRING.encodeWithTag(writer, 6, value.page);
      if (value.data != null) ProtoAdapter.STRING.encodeWithTag(writer, 7, value.data);
      if (value.sid != null) ProtoAdapter.INT64.encodeWithTag(writer, 8, value.sid);
      if (value.sequence != null) ProtoAdapter.INT64.encodeWithTag(writer, 9, value.sequence);
      // Unknown fields are appended after all known tags.
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public Hybrid decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      // The token from beginMessage must go back to endMessage once nextTag reports -1, which
      // happens at the end of this message's bytes.
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          // A tag that repeats calls its setter again, so the last occurrence wins.
          case 1: builder.ts(ProtoAdapter.INT64.decode(reader)); break;
          case 2: builder.type(ProtoAdapter.STRING.decode(reader)); break;
          case 3: builder.realtime(ProtoAdapter.INT32.decode(reader)); break;
          case 4: builder.common(ProtoAdapter.STRING.decode(reader)); break;
          case 5: builder.pvid(ProtoAdapter.INT64.decode(reader)); break;
          case 6: builder.page(ProtoAdapter.STRING.decode(reader)); break;
          case 7: builder.data(ProtoAdapter.STRING.decode(reader)); break;
          case 8: builder.sid(ProtoAdapter.INT64.decode(reader)); break;
          case 9: builder.sequence(ProtoAdapter.INT64.decode(reader)); break;
          default: {
            // Any other tag is read with the raw adapter for its wire encoding and kept, so it is
            // written again by encode.
            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
            Object value = fieldEncoding.rawProtoAdapter().decode(reader);
            builder.addUnknownField(tag, fieldEncoding, value);
          }
        }
      }
      reader.endMessage(token);
      return builder.build();
    }

    @Override
    public Hybrid redact(Hybrid value) {
      // No field carries a redaction mark, so the result equals the input minus its unknown
      // fields.
      Builder builder = value.newBuilder();
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
