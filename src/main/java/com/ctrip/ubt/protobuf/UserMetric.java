/*
 * Defines an immutable protobuf message with nine optional fields, including a double value and a
 * repeated list of entries, plus the Wire adapter that serialises it. The Builder collects values,
 * and build() passes them along with any unknown-field bytes to the full constructor. The
 * adapter's decode fills a new Builder tag by tag, and encode writes the fields back in tag order
 * followed by the saved unknown bytes. Tag numbers here do not follow those of the other event
 * messages, so a field name that appears in both can carry a different tag.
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
 * A metric event (m_metric).
 */
public final class UserMetric extends Message<UserMetric, UserMetric.Builder> {
  /**
   * Shared codec; every instance receives it through the superclass constructor.
   */
  public static final ProtoAdapter<UserMetric> ADAPTER = new ProtoAdapter_UserMetric();

  private static final long serialVersionUID = 0L;

  @WireField(tag = 1, adapter = "com.squareup.wire.ProtoAdapter#INT64")
  public final Long ts;

  @WireField(tag = 2, adapter = "com.squareup.wire.ProtoAdapter#INT64")
  public final Long pvid;

  @WireField(tag = 3, adapter = "com.squareup.wire.ProtoAdapter#STRING")
  public final String page;

  @WireField(tag = 4, adapter = "com.squareup.wire.ProtoAdapter#STRING")
  public final String metric_name;

  /**
   * DOUBLE is a fixed-width protobuf type, so this value always takes eight bytes after its key,
   * whatever the number is.
   */
  @WireField(tag = 5, adapter = "com.squareup.wire.ProtoAdapter#DOUBLE")
  public final Double metric_value;

  @WireField(tag = 6, adapter = "com.squareup.wire.ProtoAdapter#INT32")
  public final Integer realtime;

  /**
   * Repeated under tag 7; hashCode, equals, toString and encode use it without a null check.
   */
  @WireField(tag = 7, adapter = "com.ctrip.ubt.protobuf.MapFieldEntry#ADAPTER", label = WireField.Label.REPEATED)
  public final List<MapFieldEntry> tags;

  @WireField(tag = 8, adapter = "com.squareup.wire.ProtoAdapter#INT64")
  public final Long sid;

  @WireField(tag = 9, adapter = "com.squareup.wire.ProtoAdapter#INT64")
  public final Long sequence;

  public UserMetric(Long ts, Long pvid, String page, String metric_name, Double metric_value, Integer realtime, List<MapFieldEntry> tags, Long sid, Long sequence) {
    this(ts, pvid, page, metric_name, metric_value, realtime, tags, sid, sequence, ByteString.EMPTY);
  }

  /**
   * Called by build() with the unknown bytes gathered during decoding; the shorter constructor
   * passes ByteString.EMPTY instead.
   */
  public UserMetric(Long ts, Long pvid, String page, String metric_name, Double metric_value, Integer realtime, List<MapFieldEntry> tags, Long sid, Long sequence, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.ts = ts;
    this.pvid = pvid;
    this.page = page;
    this.metric_name = metric_name;
    this.metric_value = metric_value;
    this.realtime = realtime;
    this.tags = Internal.immutableCopyOf("tags", tags);
    this.sid = sid;
    this.sequence = sequence;
  }

  /**
   * Copies every field and the unknown bytes into a fresh Builder; redact edits the builder's tags
   * list, not this message's list.
   */
  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.ts = ts;
    builder.pvid = pvid;
    builder.page = page;
    builder.metric_name = metric_name;
    builder.metric_value = metric_value;
    builder.realtime = realtime;
    builder.tags = Internal.copyOf("tags", tags);
    builder.sid = sid;
    builder.sequence = sequence;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  /**
   * Unknown-field bytes take part in equality, and tags are compared in order, element by element.
   */
  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof UserMetric)) return false;
    UserMetric o = (UserMetric) other;
    return unknownFields().equals(o.unknownFields())
        && Internal.equals(ts, o.ts)
        && Internal.equals(pvid, o.pvid)
        && Internal.equals(page, o.page)
        && Internal.equals(metric_name, o.metric_name)
        && Internal.equals(metric_value, o.metric_value)
        && Internal.equals(realtime, o.realtime)
        && tags.equals(o.tags)
        && Internal.equals(sid, o.sid)
        && Internal.equals(sequence, o.sequence);
  }

  @Override
  public int hashCode() {
    // The inherited hashCode field caches the result, and 0 marks it as not yet computed. Null
    // fields add 0: a running 1 followed by a null ts gives 37.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + (ts != null ? ts.hashCode() : 0);
      result = result * 37 + (pvid != null ? pvid.hashCode() : 0);
      result = result * 37 + (page != null ? page.hashCode() : 0);
      result = result * 37 + (metric_name != null ? metric_name.hashCode() : 0);
      result = result * 37 + (metric_value != null ? metric_value.hashCode() : 0);
      result = result * 37 + (realtime != null ? realtime.hashCode() : 0);
      result = result * 37 + tags.hashCode();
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
    if (metric_name != null) builder.append(", metric_name=").append(metric_name);
    if (metric_value != null) builder.append(", metric_value=").append(metric_value);
    if (realtime != null) builder.append(", realtime=").append(realtime);
    if (!tags.isEmpty()) builder.append(", tags=").append(tags);
    if (sid != null) builder.append(", sid=").append(sid);
    if (sequence != null) builder.append(", sequence=").append(sequence);
    // Two fields set as metric_name x and metric_value 1.5 build ", metric_name=x,
    // metric_value=1.5", which becomes UserMetric{metric_name=x, metric_value=1.5}; an empty
    // buffer gives UserMetric{}.
    return builder.replace(0, 2, "UserMetric{").append('}').toString();
  }

  /**
   * Setters assign and return this so calls can be chained; the public fields can also be set
   * directly.
   */
  public static final class Builder extends Message.Builder<UserMetric, Builder> {
    public Long ts;
    public Long pvid;
    public String page;
    public String metric_name;
    public Double metric_value;
    public Integer realtime;
    public List<MapFieldEntry> tags;
    public Long sid;
    public Long sequence;

    /**
     * The list starts empty and mutable because decode appends tag 7 entries to it directly.
     */
    public Builder() {
      tags = Internal.newMutableList();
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

    public Builder metric_name(String metric_name) {
      this.metric_name = metric_name;
      return this;
    }

    public Builder metric_value(Double metric_value) {
      this.metric_value = metric_value;
      return this;
    }

    public Builder realtime(Integer realtime) {
      this.realtime = realtime;
      return this;
    }

    /**
     * The list is stored by reference after its elements are checked, so the caller should not
     * reuse it after handing it over.
     */
    public Builder tags(List<MapFieldEntry> tags) {
      Internal.checkElementsNotNull(tags);
      this.tags = tags;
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
    public UserMetric build() {
      return new UserMetric(ts, pvid, page, metric_name, metric_value, realtime, tags, sid, sequence, super.buildUnknownFields());
    }
  }

  /**
   * LENGTH_DELIMITED marks this as a message type that is length-prefixed when nested.
   */
  private static final class ProtoAdapter_UserMetric extends ProtoAdapter<UserMetric> {
    ProtoAdapter_UserMetric() {
      super(FieldEncoding.LENGTH_DELIMITED, UserMetric.class);
    }

    /**
     * Has to match encode exactly, since the size becomes the length prefix of an enclosing
     * message. For example, metric_value under tag 5 costs one key byte plus eight fixed bytes, 9
     * in all.
     */
    @Override
    public int encodedSize(UserMetric value) {
      return (value.ts != null ? ProtoAdapter.INT64.encodedSizeWithTag(1, value.ts) : 0)
          + (value.pvid != null ? ProtoAdapter.INT64.encodedSizeWithTag(2, value.pvid) : 0)
          + (value.page != null ? ProtoAdapter.STRING.encodedSizeWithTag(3, value.page) : 0)
          + (value.metric_name != null ? ProtoAdapter.STRING.encodedSizeWithTag(4, value.metric_name) : 0)
          + (value.metric_value != null ? ProtoAdapter.DOUBLE.encodedSizeWithTag(5, value.metric_value) : 0)
          + (value.realtime != null ? ProtoAdapter.INT32.encodedSizeWithTag(6, value.realtime) : 0)
          + MapFieldEntry.ADAPTER.asRepeated().encodedSizeWithTag(7, value.tags)
          + (value.sid != null ? ProtoAdapter.INT64.encodedSizeWithTag(8, value.sid) : 0)
          + (value.sequence != null ? ProtoAdapter.INT64.encodedSizeWithTag(9, value.sequence) : 0)
          + value.unknownFields().size();
    }

    /**
     * Known fields go out in ascending tag order, and the unknown bytes are appended last.
     */
    @Override
    public void encode(ProtoWriter writer, UserMetric value) throws IOException {
      if (value.ts != null) ProtoAdapter.INT64.encodeWithTag(writer, 1, value.ts);
      if (value.pvid != null) ProtoAdapter.INT64.encodeWithTag(writer, 2, value.pvid);
      if (value.page != null) ProtoAdapter.STRING.encodeWithTag(writer, 3, value.page);
      if (value.metric_name != null) ProtoAdapter.STRING.encodeWithTag(writer, 4, value.metric_name);
      if (value.metric_value != null) ProtoAdapter.DOUBLE.encodeWithTag(writer, 5, value.metric_value);
      if (value.realtime != null) ProtoAdapter.INT32.encodeWithTag(writer, 6, value.realtime);
      MapFieldEntry.ADAPTER.asRepeated().encodeWithTag(writer, 7, value.tags);
      if (value.sid != null) ProtoAdapter.INT64.encodeWithTag(writer, 8, value.sid);
      if (value.sequence != null) ProtoAdapter.INT64.encodeWithTag(writer, 9, value.sequence);
      writer.writeBytes(value.unknownFields());
    }

    /**
     * Reads fields until nextTag returns -1, then closes the level with the token from
     * beginMessage before building.
     */
    @Override
    public UserMetric decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: builder.ts(ProtoAdapter.INT64.decode(reader)); break;
          case 2: builder.pvid(ProtoAdapter.INT64.decode(reader)); break;
          case 3: builder.page(ProtoAdapter.STRING.decode(reader)); break;
          case 4: builder.metric_name(ProtoAdapter.STRING.decode(reader)); break;
          // A repeated scalar tag keeps only its last value, since the setter overwrites the one
          // before.
          case 5: builder.metric_value(ProtoAdapter.DOUBLE.decode(reader)); break;
          case 6: builder.realtime(ProtoAdapter.INT32.decode(reader)); break;
          // Each tag 7 record adds one entry, so the list order matches the order on the wire.
          case 7: builder.tags.add(MapFieldEntry.ADAPTER.decode(reader)); break;
          case 8: builder.sid(ProtoAdapter.INT64.decode(reader)); break;
          case 9: builder.sequence(ProtoAdapter.INT64.decode(reader)); break;
          // Tags not listed above are read raw, using the encoding peeked from the wire, and kept
          // for re-encoding.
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
     * Keeps the scalars, redacts each tags entry with MapFieldEntry.ADAPTER and drops the unknown
     * fields.
     */
    @Override
    public UserMetric redact(UserMetric value) {
      Builder builder = value.newBuilder();
      Internal.redactElements(builder.tags, MapFieldEntry.ADAPTER);
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
