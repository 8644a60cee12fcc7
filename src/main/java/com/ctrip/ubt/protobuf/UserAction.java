/*
 * Defines an immutable protobuf message with ten optional fields and the Wire adapter that turns
 * it into bytes and back. Values are gathered in the mutable Builder, and build() passes them,
 * with any unknown-field bytes, to the full constructor. Decoding reads tags one at a time into a
 * fresh Builder and keeps unrecognised tags as raw bytes. Encoding writes the known fields in tag
 * order and then writes those raw bytes back, so a round trip loses nothing. The hash code is
 * computed on first use and cached in the inherited hashCode field.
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
 * A user action event (m_action).
 */
public final class UserAction extends Message<UserAction, UserAction.Builder> {
  /**
   * One codec shared by every instance; the constructor hands it to the Message superclass, so
   * each message carries it for encoding.
   */
  public static final ProtoAdapter<UserAction> ADAPTER = new ProtoAdapter_UserAction();

  private static final long serialVersionUID = 0L;

  /**
   * A null field means the value is absent: encode and encodedSize skip it and toString leaves it
   * out. The tag number identifies it on the wire and must match in encodedSize, encode and
   * decode.
   */
  @WireField(tag = 1, adapter = "com.squareup.wire.ProtoAdapter#INT64")
  public final Long ts;

  @WireField(tag = 2, adapter = "com.squareup.wire.ProtoAdapter#INT64")
  public final Long pvid;

  @WireField(tag = 3, adapter = "com.squareup.wire.ProtoAdapter#STRING")
  public final String page;

  @WireField(tag = 4, adapter = "com.squareup.wire.ProtoAdapter#STRING")
  public final String action_code;

  @WireField(tag = 5, adapter = "com.squareup.wire.ProtoAdapter#STRING")
  public final String target;

  @WireField(tag = 6, adapter = "com.squareup.wire.ProtoAdapter#STRING")
  public final String category;

  @WireField(tag = 7, adapter = "com.squareup.wire.ProtoAdapter#INT32")
  public final Integer realtime;

  /**
   * Repeated field holding one MapFieldEntry per tag 8 record, in wire order. equals, hashCode,
   * toString and the adapter use it without a null check, so they rely on it being set.
   */
  @WireField(tag = 8, adapter = "com.ctrip.ubt.protobuf.MapFieldEntry#ADAPTER", label = WireField.Label.REPEATED)
  public final List<MapFieldEntry> extra_data;

  @WireField(tag = 9, adapter = "com.squareup.wire.ProtoAdapter#INT64")
  public final Long sid;

  @WireField(tag = 10, adapter = "com.squareup.wire.ProtoAdapter#INT64")
  public final Long sequence;

  public UserAction(Long ts, Long pvid, String page, String action_code, String target, String category, Integer realtime, List<MapFieldEntry> extra_data, Long sid, Long sequence) {
    this(ts, pvid, page, action_code, target, category, realtime, extra_data, sid, sequence, ByteString.EMPTY);
  }

  public UserAction(Long ts, Long pvid, String page, String action_code, String target, String category, Integer realtime, List<MapFieldEntry> extra_data, Long sid, Long sequence, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.ts = ts;
    this.pvid = pvid;
    this.page = page;
    this.action_code = action_code;
    this.target = target;
    this.category = category;
    this.realtime = realtime;
    this.extra_data = Internal.immutableCopyOf("extra_data", extra_data);
    this.sid = sid;
    this.sequence = sequence;
  }

  /**
   * Returns a Builder preloaded with this message's values, which redact uses as its working copy;
   * unknown fields are carried over so a rebuilt message still re-encodes them.
   */
  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.ts = ts;
    builder.pvid = pvid;
    builder.page = page;
    builder.action_code = action_code;
    builder.target = target;
    builder.category = category;
    builder.realtime = realtime;
    builder.extra_data = Internal.copyOf("extra_data", extra_data);
    builder.sid = sid;
    builder.sequence = sequence;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  /**
   * Equality also requires identical unknown-field bytes. The list comparison follows List.equals,
   * so the same entries in a different order are not equal.
   */
  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof UserAction)) return false;
    UserAction o = (UserAction) other;
    return unknownFields().equals(o.unknownFields())
        && Internal.equals(ts, o.ts)
        && Internal.equals(pvid, o.pvid)
        && Internal.equals(page, o.page)
        && Internal.equals(action_code, o.action_code)
        && Internal.equals(target, o.target)
        && Internal.equals(category, o.category)
        && Internal.equals(realtime, o.realtime)
        && extra_data.equals(o.extra_data)
        && Internal.equals(sid, o.sid)
        && Internal.equals(sequence, o.sequence);
  }

  @Override
  public int hashCode() {
    // 0 means not yet computed; a hash that really is 0 is recomputed on every call but comes out
    // the same. Each step is result * 37 plus the field's hash, with 0 for null: a running 2 and a
    // field hash of 5 give 79, and int overflow simply wraps.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + (ts != null ? ts.hashCode() : 0);
      result = result * 37 + (pvid != null ? pvid.hashCode() : 0);
      result = result * 37 + (page != null ? page.hashCode() : 0);
      result = result * 37 + (action_code != null ? action_code.hashCode() : 0);
      result = result * 37 + (target != null ? target.hashCode() : 0);
      result = result * 37 + (category != null ? category.hashCode() : 0);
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
    if (action_code != null) builder.append(", action_code=").append(action_code);
    if (target != null) builder.append(", target=").append(target);
    if (category != null) builder.append(", category=").append(category);
    if (realtime != null) builder.append(", realtime=").append(realtime);
    // An empty list is left out of the text, just like a null scalar.
    if (!extra_data.isEmpty()) builder.append(", extra_data=").append(extra_data);
    if (sid != null) builder.append(", sid=").append(sid);
    if (sequence != null) builder.append(", sequence=").append(sequence);
    // Every piece starts with ", ", so ts=5 alone builds ", ts=5", and replacing the first two
    // characters gives UserAction{ts=5}. With nothing set, replace clamps its end to the empty
    // buffer and the result is UserAction{}.
    return builder.replace(0, 2, "UserAction{").append('}').toString();
  }

  /**
   * Mutable holder with public fields and chaining setters; only the list setter checks its input.
   */
  public static final class Builder extends Message.Builder<UserAction, Builder> {
    public Long ts;
    public Long pvid;
    public String page;
    public String action_code;
    public String target;
    public String category;
    public Integer realtime;
    public List<MapFieldEntry> extra_data;
    public Long sid;
    public Long sequence;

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

    public Builder action_code(String action_code) {
      this.action_code = action_code;
      return this;
    }

    public Builder target(String target) {
      this.target = target;
      return this;
    }

    public Builder category(String category) {
      this.category = category;
      return this;
    }

    public Builder realtime(Integer realtime) {
      this.realtime = realtime;
      return this;
    }

    /**
     * The elements are checked before the list is stored. The caller's list object itself is kept,
     * so changes made to it before build() still reach the message.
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
    public UserAction build() {
      return new UserAction(ts, pvid, page, action_code, target, category, realtime, extra_data, sid, sequence, super.buildUnknownFields());
    }
  }

  /**
   * Declared LENGTH_DELIMITED, so when this message is nested in another it is written as a length
   * prefix followed by the bytes from encode.
   */
  private static final class ProtoAdapter_UserAction extends ProtoAdapter<UserAction> {
    ProtoAdapter_UserAction() {
      super(FieldEncoding.LENGTH_DELIMITED, UserAction.class);
    }

    /**
     * Must equal the number of bytes encode writes, because the length prefix of a nested message
     * comes from it. For example, ts = 5 under tag 1 costs one key byte and one varint byte, 2 in
     * all, while a negative INT64 takes ten varint bytes.
     */
    @Override
    public int encodedSize(UserAction value) {
      return (value.ts != null ? ProtoAdapter.INT64.encodedSizeWithTag(1, value.ts) : 0)
          + (value.pvid != null ? ProtoAdapter.INT64.encodedSizeWithTag(2, value.pvid) : 0)
          + (value.page != null ? ProtoAdapter.STRING.encodedSizeWithTag(3, value.page) : 0)
          + (value.action_code != null ? ProtoAdapter.STRING.encodedSizeWithTag(4, value.action_code) : 0)
          + (value.target != null ? ProtoAdapter.STRING.encodedSizeWithTag(5, value.target) : 0)
          + (value.category != null ? ProtoAdapter.STRING.encodedSizeWithTag(6, value.category) : 0)
          + (value.realtime != null ? ProtoAdapter.INT32.encodedSizeWithTag(7, value.realtime) : 0)
          + MapFieldEntry.ADAPTER.asRepeated().encodedSizeWithTag(8, value.extra_data)
          + (value.sid != null ? ProtoAdapter.INT64.encodedSizeWithTag(9, value.sid) : 0)
          + (value.sequence != null ? ProtoAdapter.INT64.encodedSizeWithTag(10, value.sequence) : 0)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, UserAction value) throws IOException {
      if (value.ts != null) ProtoAdapter.INT64.encodeWithTag(writer, 1, value.ts);
      if (value.pvid != null) ProtoAdapter.INT64.encodeWithTag(writer, 2, value.pvid);
      if (value.page != null) ProtoAdapter.STRING.encodeWithTag(writer, 3, value.page);
      if (value.action_code != null) ProtoAdapter.STRING.encodeWithTag(writer, 4, value.action_code);
      if (value.target != null) ProtoAdapter.STRING.encodeWithTag(writer, 5, value.target);
      if (value.category != null) ProtoAdapter.STRING.encodeWithTag(writer, 6, value.category);
      if (value.realtime != null) ProtoAdapter.INT32.encodeWithTag(writer, 7, value.realtime);
      // Each entry becomes its own tag 8 record, so an empty list writes nothing.
      MapFieldEntry.ADAPTER.asRepeated().encodeWithTag(writer, 8, value.extra_data);
      if (value.sid != null) ProtoAdapter.INT64.encodeWithTag(writer, 9, value.sid);
      if (value.sequence != null) ProtoAdapter.INT64.encodeWithTag(writer, 10, value.sequence);
      writer.writeBytes(value.unknownFields());
    }

    /**
     * beginMessage returns a token that endMessage needs to close this same message level; nextTag
     * gives -1 once its fields are used up.
     */
    @Override
    public UserAction decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          // If a scalar tag appears twice, the last value wins, because each setter overwrites the
          // one before.
          case 1: builder.ts(ProtoAdapter.INT64.decode(reader)); break;
          case 2: builder.pvid(ProtoAdapter.INT64.decode(reader)); break;
          case 3: builder.page(ProtoAdapter.STRING.decode(reader)); break;
          case 4: builder.action_code(ProtoAdapter.STRING.decode(reader)); break;
          case 5: builder.target(ProtoAdapter.STRING.decode(reader)); break;
          case 6: builder.category(ProtoAdapter.STRING.decode(reader)); break;
          case 7: builder.realtime(ProtoAdapter.INT32.decode(reader)); break;
          // Each tag 8 record appends one entry to the list the Builder constructor created.
          case 8: builder.extra_data.add(MapFieldEntry.ADAPTER.decode(reader)); break;
          case 9: builder.sid(ProtoAdapter.INT64.decode(reader)); break;
          case 10: builder.sequence(ProtoAdapter.INT64.decode(reader)); break;
          // Tags this class does not know are decoded raw by their wire encoding and stored in the
          // builder, so encode writes them back unchanged.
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
     * Produces a copy in which every list entry is redacted through MapFieldEntry.ADAPTER and
     * unknown fields are dropped; the scalar fields are kept as they are.
     */
    @Override
    public UserAction redact(UserAction value) {
      Builder builder = value.newBuilder();
      Internal.redactElements(builder.extra_data, MapFieldEntry.ADAPTER);
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
