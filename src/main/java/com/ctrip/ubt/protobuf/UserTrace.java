/*
 * Defines an immutable protobuf message with eight optional fields and the Wire adapter that
 * encodes and decodes it. A Builder gathers the values, and build() passes them, together with any
 * unknown-field bytes, to the full constructor. decode fills a new Builder tag by tag and saves
 * unrecognised tags as raw bytes. encode writes known fields in tag order and then those bytes,
 * with the same sizes that encodedSize reports.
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
import java.util.List;

import okio.ByteString;

/**
 * A trace event (m_trace, also private traces).
 */
public final class UserTrace extends Message<UserTrace, UserTrace.Builder> {
  /**
   * Single shared codec; the constructor passes it up so each instance encodes through it.
   */
  public static final ProtoAdapter<UserTrace> ADAPTER = new ProtoAdapter_UserTrace();

  private static final long serialVersionUID = 0L;

  @WireField(tag = 1, adapter = "com.squareup.wire.ProtoAdapter#INT64")
  public final Long ts;

  @WireField(tag = 2, adapter = "com.squareup.wire.ProtoAdapter#INT64")
  public final Long pvid;

  @WireField(tag = 3, adapter = "com.squareup.wire.ProtoAdapter#STRING")
  public final String page;

  /**
   * Field tags run 1 to 8 here, so extra_data sits at tag 6, unlike in the action message where it
   * uses tag 8.
   */
  @WireField(tag = 4, adapter = "com.squareup.wire.ProtoAdapter#STRING")
  public final String trace_code;

  @WireField(tag = 5, adapter = "com.squareup.wire.ProtoAdapter#INT32")
  public final Integer realtime;

  /**
   * Repeated; each entry corresponds to one tag 6 record, and the list is used elsewhere without a
   * null check.
   */
  @WireField(tag = 6, adapter = "com.ctrip.ubt.protobuf.MapFieldEntry#ADAPTER", label = WireField.Label.REPEATED)
  public final List<MapFieldEntry> extra_data;

  @WireField(tag = 7, adapter = "com.squareup.wire.ProtoAdapter#INT64")
  public final Long sid;

  @WireField(tag = 8, adapter = "com.squareup.wire.ProtoAdapter#INT64")
  public final Long sequence;

  public UserTrace(Long ts, Long pvid, String page, String trace_code, Integer realtime, List<MapFieldEntry> extra_data, Long sid, Long sequence) {
    this(ts, pvid, page, trace_code, realtime, extra_data, sid, sequence, ByteString.EMPTY);
  }

  /**
   * Used by build(); the shorter constructor passes no unknown bytes.
   */
  public UserTrace(Long ts, Long pvid, String page, String trace_code, Integer realtime, List<MapFieldEntry> extra_data, Long sid, Long sequence, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.ts = ts;
    this.pvid = pvid;
    this.page = page;
    this.trace_code = trace_code;
    this.realtime = realtime;
    this.extra_data = Internal.immutableCopyOf("extra_data", extra_data);
    this.sid = sid;
    this.sequence = sequence;
  }

  /**
   * Preloads a Builder with this message's values and unknown bytes; redact relies on this before
   * editing the list.
   */
  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.ts = ts;
    builder.pvid = pvid;
    builder.page = page;
    builder.trace_code = trace_code;
    builder.realtime = realtime;
    builder.extra_data = Internal.copyOf("extra_data", extra_data);
    builder.sid = sid;
    builder.sequence = sequence;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  /**
   * Messages with the same fields but different unknown bytes compare unequal; list order also
   * matters.
   */
  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof UserTrace)) return false;
    UserTrace o = (UserTrace) other;
    return unknownFields().equals(o.unknownFields())
        && Internal.equals(ts, o.ts)
        && Internal.equals(pvid, o.pvid)
        && Internal.equals(page, o.page)
        && Internal.equals(trace_code, o.trace_code)
        && Internal.equals(realtime, o.realtime)
        && extra_data.equals(o.extra_data)
        && Internal.equals(sid, o.sid)
        && Internal.equals(sequence, o.sequence);
  }

  @Override
  public int hashCode() {
    // The value is cached after the first call, with 0 meaning not yet computed. Long values hash
    // by folding their two halves, so ts = 5 contributes 5.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + (ts != null ? ts.hashCode() : 0);
      result = result * 37 + (pvid != null ? pvid.hashCode() : 0);
      result = result * 37 + (page != null ? page.hashCode() : 0);
      result = result * 37 + (trace_code != null ? trace_code.hashCode() : 0);
      result = result * 37 + (realtime != null ? realtime.hashCode() : 0);
      result = result * 37 + extra_data.hashCode();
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
    if (pvid != null) builder.append(", pvid=").append(pvid);
    if (page != null) builder.append(", page=").append(page);
    if (trace_code != null) builder.append(", trace_code=").append(trace_code);
    if (realtime != null) builder.append(", realtime=").append(realtime);
    if (!extra_data.isEmpty()) builder.append(", extra_data=").append(extra_data);
    if (sid != null) builder.append(", sid=").append(sid);
    if (sequence != null) builder.append(", sequence=").append(sequence);
    // The leading ", " of the first piece becomes UserTrace{; when nothing is set the clamped
    // replace yields UserTrace{}.
    return builder.replace(0, 2, "UserTrace{").append('}').toString();
  }

  /**
   * Plain mutable holder; nothing but the list setter inspects its input before build().
   */
  public static final class Builder extends Message.Builder<UserTrace, Builder> {
    public Long ts;
    public Long pvid;
    public String page;
    public String trace_code;
    public Integer realtime;
    public List<MapFieldEntry> extra_data;
    public Long sid;
    public Long sequence;

    /**
     * Starting with an empty mutable list lets decode append tag 6 entries directly.
     */
    public Builder() {
      extra_data = Internal.newMutableList();
    }

    public Builder ts(Long ts) {
      this.ts = ts;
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

    public Builder trace_code(String trace_code) {
      this.trace_code = trace_code;
      return this;
    }

    public Builder realtime(Integer realtime) {
      this.realtime = realtime;
      return this;
    }

    /**
     * The elements are checked, then the caller's list object is kept as it is.
     */
    public Builder extra_data(List<MapFieldEntry> extra_data) {
      Internal.checkElementsNotNull(extra_data);
      this.extra_data = extra_data;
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
    public UserTrace build() {
      return new UserTrace(ts, pvid, page, trace_code, realtime, extra_data, sid, sequence, super.buildUnknownFields());
    }
  }

  /**
   * As a LENGTH_DELIMITED type, a nested instance is written as a length prefix followed by its
   * encoded fields.
   */
  private static final class ProtoAdapter_UserTrace extends ProtoAdapter<UserTrace> {
    ProtoAdapter_UserTrace() {
      super(FieldEncoding.LENGTH_DELIMITED, UserTrace.class);
    }

    @Override
    public int encodedSize(UserTrace value) {
      // Must agree with encode byte for byte, because it supplies the length prefix of a nested
      // message. For example, trace_code "ab" under tag 4 costs one key byte, one length byte and
      // two data bytes, 4 in all.
      return (value.ts != null ? ProtoAdapter.INT64.encodedSizeWithTag(1, value.ts) : 0)
          + (value.pvid != null ? ProtoAdapter.INT64.encodedSizeWithTag(2, value.pvid) : 0)
          + (value.page != null ? ProtoAdapter.STRING.encodedSizeWithTag(3, value.page) : 0)
          + (value.trace_code != null ? ProtoAdapter.STRING.encodedSizeWithTag(4, value.trace_code) : 0)
          + (value.realtime != null ? ProtoAdapter.INT32.encodedSizeWithTag(5, value.realtime) : 0)
          + MapFieldEntry.ADAPTER.asRepeated().encodedSizeWithTag(6, value.extra_data)
          + (value.sid != null ? ProtoAdapter.INT64.encodedSizeWithTag(7, value.sid) : 0)
          + (value.sequence != null ? ProtoAdapter.INT64.encodedSizeWithTag(8, value.sequence) : 0)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, UserTrace value) throws IOException {
      if (value.ts != null) ProtoAdapter.INT64.encodeWithTag(writer, 1, value.ts);
      if (value.pvid != null) ProtoAdapter.INT64.encodeWithTag(writer, 2, value.pvid);
      if (value.page != null) ProtoAdapter.STRING.encodeWithTag(writer, 3, value.page);
      if (value.trace_code != null) ProtoAdapter.STRING.encodeWithTag(writer, 4, value.trace_code);
      if (value.realtime != null) ProtoAdapter.INT32.encodeWithTag(writer, 5, value.realtime);
      // Writes one tag 6 record per entry and nothing for an empty list.
      MapFieldEntry.ADAPTER.asRepeated().encodeWithTag(writer, 6, value.extra_data);
      if (value.sid != null) ProtoAdapter.INT64.encodeWithTag(writer, 7, value.sid);
      if (value.sequence != null) ProtoAdapter.INT64.encodeWithTag(writer, 8, value.sequence);
      writer.writeBytes(value.unknownFields());
    }

    /**
     * The token from beginMessage must go back to endMessage, which closes this message level
     * after the last tag.
     */
    @Override
    public UserTrace decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: builder.ts(ProtoAdapter.INT64.decode(reader)); break;
          case 2: builder.pvid(ProtoAdapter.INT64.decode(reader)); break;
          case 3: builder.page(ProtoAdapter.STRING.decode(reader)); break;
          // Repeats of a scalar tag overwrite each other, so the last value wins.
          case 4: builder.trace_code(ProtoAdapter.STRING.decode(reader)); break;
          case 5: builder.realtime(ProtoAdapter.INT32.decode(reader)); break;
          // Each tag 6 record appends an entry in wire order.
          case 6: builder.extra_data.add(MapFieldEntry.ADAPTER.decode(reader)); break;
          case 7: builder.sid(ProtoAdapter.INT64.decode(reader)); break;
          case 8: builder.sequence(ProtoAdapter.INT64.decode(reader)); break;
          // Unrecognised tags are read raw with their peeked wire encoding and kept so encode can
          // write them back.
          default: {
            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
            Object value = fieldEncoding.rawProtoAdapter().decode(reader);
            builder.addUnknownField(tag, fieldEncoding, value);
          }
        }
      }
      reader.endMessage(token);
      return builder.build();
    }

    /**
     * The scalars pass through unchanged, each extra_data entry is redacted by
     * MapFieldEntry.ADAPTER, and the unknown fields are dropped.
     */
    @Override
    public UserTrace redact(UserTrace value) {
      Builder builder = value.newBuilder();
      Internal.redactElements(builder.extra_data, MapFieldEntry.ADAPTER);
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
