/*
 * Holds the Exposure protobuf message, nine optional scalar fields, and converts it to and from
 * bytes through the Wire library. Instances are immutable and come from three sources: the
 * constructors; a Builder filled by setters or by ProtoAdapter_Exposure.decode, which reads tag by
 * tag; and newBuilder, which reopens an existing message. encodedSize and encode must name the
 * same fields, tags and adapters, because the size is what a parent message writes as this
 * message's length prefix. Every field is boxed, so null means absent on the wire. Tags other than
 * 1 to 9 are preserved as unknown fields.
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
 * An exposure event (m_exposure).
 */
public final class Exposure extends Message<Exposure, Exposure.Builder> {
  /**
   * Single codec for the type, created at class initialization before any instance exists. Each
   * constructor hands it to Message through super.
   */
  public static final ProtoAdapter<Exposure> ADAPTER = new ProtoAdapter_Exposure();

  private static final long serialVersionUID = 0L;

  /**
   * Fields are boxed so that null can mean "not set". encode skips null fields, and decode leaves
   * a field null when its tag never appears.
   */
  @WireField(tag = 1, adapter = "com.squareup.wire.ProtoAdapter#INT64")
  public final Long ts;

  @WireField(tag = 2, adapter = "com.squareup.wire.ProtoAdapter#INT64")
  public final Long pvid;

  @WireField(tag = 3, adapter = "com.squareup.wire.ProtoAdapter#STRING")
  public final String page;

  @WireField(tag = 4, adapter = "com.squareup.wire.ProtoAdapter#STRING")
  public final String key;

  @WireField(tag = 5, adapter = "com.squareup.wire.ProtoAdapter#INT32")
  public final Integer duration;

  /**
   * realtime is a BOOL here. Hybrid and Malfunction carry their realtime as an INT32, so the value
   * does not carry over between those messages without conversion.
   */
  @WireField(tag = 6, adapter = "com.squareup.wire.ProtoAdapter#BOOL")
  public final Boolean realtime;

  @WireField(tag = 7, adapter = "com.squareup.wire.ProtoAdapter#STRING")
  public final String data;

  @WireField(tag = 8, adapter = "com.squareup.wire.ProtoAdapter#INT64")
  public final Long sid;

  @WireField(tag = 9, adapter = "com.squareup.wire.ProtoAdapter#INT64")
  public final Long sequence;

  /**
   * Same as the full constructor with an empty set of unknown fields.
   */
  public Exposure(Long ts, Long pvid, String page, String key, Integer duration, Boolean realtime, String data, Long sid, Long sequence) {
    this(ts, pvid, page, key, duration, realtime, data, sid, sequence, ByteString.EMPTY);
  }

  /**
   * unknownFields carries bytes of unrecognized tags from decode or a Builder, so they survive a
   * round trip through this class.
   */
  public Exposure(Long ts, Long pvid, String page, String key, Integer duration, Boolean realtime, String data, Long sid, Long sequence, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.ts = ts;
    this.pvid = pvid;
    this.page = page;
    this.key = key;
    this.duration = duration;
    this.realtime = realtime;
    this.data = data;
    this.sid = sid;
    this.sequence = sequence;
  }

  /**
   * Copies every field and the unknown fields into a fresh Builder. redact relies on this, and
   * callers use it to derive an edited message while this instance keeps its final fields.
   */
  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.ts = ts;
    builder.pvid = pvid;
    builder.page = page;
    builder.key = key;
    builder.duration = duration;
    builder.realtime = realtime;
    builder.data = data;
    builder.sid = sid;
    builder.sequence = sequence;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof Exposure)) return false;
    Exposure o = (Exposure) other;
    // Unknown fields are compared first and count toward equality. The nine fields compare with
    // Internal.equals, so two nulls are treated as equal.
    return unknownFields().equals(o.unknownFields())
        && Internal.equals(ts, o.ts)
        && Internal.equals(pvid, o.pvid)
        && Internal.equals(page, o.page)
        && Internal.equals(key, o.key)
        && Internal.equals(duration, o.duration)
        && Internal.equals(realtime, o.realtime)
        && Internal.equals(data, o.data)
        && Internal.equals(sid, o.sid)
        && Internal.equals(sequence, o.sequence);
  }

  @Override
  public int hashCode() {
    // The hash is cached in the inherited hashCode field, and 0 means "not computed", so a true
    // result of 0 is recomputed on every call. For example, with unknown-field hash h and only ts
    // = 5L set, the first step gives h*37 + 5. Each later null field then multiplies the total by
    // 37 and adds 0.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + (ts != null ? ts.hashCode() : 0);
      result = result * 37 + (pvid != null ? pvid.hashCode() : 0);
      result = result * 37 + (page != null ? page.hashCode() : 0);
      result = result * 37 + (key != null ? key.hashCode() : 0);
      result = result * 37 + (duration != null ? duration.hashCode() : 0);
      result = result * 37 + (realtime != null ? realtime.hashCode() : 0);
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
    if (pvid != null) builder.append(", pvid=").append(pvid);
    if (page != null) builder.append(", page=").append(page);
    if (key != null) builder.append(", key=").append(key);
    if (duration != null) builder.append(", duration=").append(duration);
    if (realtime != null) builder.append(", realtime=").append(realtime);
    if (data != null) builder.append(", data=").append(data);
    if (sid != null) builder.append(", sid=").append(sid);
    if (sequence != null) builder.append(", sequence=").append(sequence);
    // Each present field adds a ", name=value" part. The leading ", " is then replaced, so ts 5
    // and key "k" print as "Exposure{ts=5, key=k}". With no field set the result is "Exposure{}".
    return builder.replace(0, 2, "Exposure{").append('}').toString();
  }

  public static final class Builder extends Message.Builder<Exposure, Builder> {
    public Long ts;
    public Long pvid;
    public String page;
    public String key;
    public Integer duration;
    public Boolean realtime;
    public String data;
    public Long sid;
    public Long sequence;

    /**
     * No lists need preparing here, so every field starts null.
     */
    public Builder() {
    }

    /**
     * Setters store the value as given, null included, and return this for chaining. Nothing
     * checks ranges, such as a negative duration.
     */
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

    public Builder key(String key) {
      this.key = key;
      return this;
    }

    public Builder duration(Integer duration) {
      this.duration = duration;
      return this;
    }

    public Builder realtime(Boolean realtime) {
      this.realtime = realtime;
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
    public Exposure build() {
      // buildUnknownFields gathers what decode added through addUnknownField, or what newBuilder
      // carried over.
      return new Exposure(ts, pvid, page, key, duration, realtime, data, sid, sequence, super.buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_Exposure extends ProtoAdapter<Exposure> {
    ProtoAdapter_Exposure() {
      // LENGTH_DELIMITED: when nested in another message, an Exposure is written with a
      // byte-length prefix.
      super(FieldEncoding.LENGTH_DELIMITED, Exposure.class);
    }

    @Override
    public int encodedSize(Exposure value) {
      // Must agree with encode byte for byte. For example, ts = 5 costs 1 key byte plus 1 varint
      // byte = 2. A duration of -1 costs 1 key byte plus 10 varint bytes, because protobuf
      // sign-extends a negative int32 to 64 bits.
      return (value.ts != null ? ProtoAdapter.INT64.encodedSizeWithTag(1, value.ts) : 0)
          + (value.pvid != null ? ProtoAdapter.INT64.encodedSizeWithTag(2, value.pvid) : 0)
          + (value.page != null ? ProtoAdapter.STRING.encodedSizeWithTag(3, value.page) : 0)
          + (value.key != null ? ProtoAdapter.STRING.encodedSizeWithTag(4, value.key) : 0)
          + (value.duration != null ? ProtoAdapter.INT32.encodedSizeWithTag(5, value.duration) : 0)
          + (value.realtime != null ? ProtoAdapter.BOOL.encodedSizeWithTag(6, value.realtime) : 0)
          + (value.data != null ? ProtoAdapter.STRING.encodedSizeWithTag(7, value.data) : 0)
          + (value.sid != null ? ProtoAdapter.INT64.encodedSizeWithTag(8, value.sid) : 0)
          + (value.sequence != null ? ProtoAdapter.INT64.encodedSizeWithTag(9, value.sequence) : 0)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, Exposure value) throws IOException {
      // Fields are written in ascending tag order, and null values produce no bytes at all.
      if (value.ts != null) ProtoAdapter.INT64.encodeWithTag(writer, 1, value.ts);
      if (value.pvid != null) ProtoAdapter.INT64.encodeWithTag(writer, 2, value.pvid);
      if (value.page != null) ProtoAdapter.STRING.encodeWithTag(writer, 3, value.page);
      if (value.key != null) ProtoAdapter.STRING.encodeWithTag(writer, 4, value.key);
      if (value.duration != null) ProtoAdapter.INT32.encodeWithTag(writer, 5, value.duration);
      if (value.realtime != null) ProtoAdapter.BOOL.encodeWithTag(writer, 6, value.realtime);
      if (value.data != null) ProtoAdapter.STRING.encodeWithTag(writer, 7, value.data);
      if (value.sid != null) ProtoAdapter.INT64.encodeWithTag(writer, 8, value.sid);
      if (value.sequence != null) ProtoAdapter.INT64.encodeWithTag(writer, 9, value.sequence);
      // Unknown fields go last, in the raw form they were read in.
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public Exposure decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      // The token from beginMessage must be passed to endMessage after the loop. nextTag yields -1
      // when this message's bytes end.
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          // A scalar tag seen twice simply calls the setter again, so the last value on the wire
          // is kept.
          case 1: builder.ts(ProtoAdapter.INT64.decode(reader)); break;
          case 2: builder.pvid(ProtoAdapter.INT64.decode(reader)); break;
          case 3: builder.page(ProtoAdapter.STRING.decode(reader)); break;
          case 4: builder.key(ProtoAdapter.STRING.decode(reader)); break;
          case 5: builder.duration(ProtoAdapter.INT32.decode(reader)); break;
          case 6: builder.realtime(ProtoAdapter.BOOL.decode(reader)); break;
          case 7: builder.data(ProtoAdapter.STRING.decode(reader)); break;
          case 8: builder.sid(ProtoAdapter.INT64.decode(reader)); break;
          case 9: builder.sequence(ProtoAdapter.INT64.decode(reader)); break;
          default: {
            // Unrecognized tags are read with the raw adapter that matches their wire encoding and
            // are stored rather than dropped, so a later encode can write them back.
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
    public Exposure redact(Exposure value) {
      // No field here is marked for redaction, so every one of the nine values passes through and
      // only the unknown fields are removed.
      Builder builder = value.newBuilder();
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
