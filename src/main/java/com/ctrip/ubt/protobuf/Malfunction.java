/*
 * Holds the Malfunction protobuf message, thirteen optional scalars and one list of MapFieldEntry,
 * and converts it to and from bytes through the Wire library. A message is built once and then
 * immutable: by a constructor, or by a Builder filled through setters or by
 * ProtoAdapter_Malfunction.decode. newBuilder reopens an instance so a modified copy can be built.
 * encodedSize and encode must walk the same fourteen tags with the same adapters, because the size
 * becomes the length prefix when the message is nested. Unrecognized tags are carried along as
 * unknown fields.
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
 * An error or crash report (m_malfunction).
 */
public final class Malfunction extends Message<Malfunction, Malfunction.Builder> {
  /**
   * Initialized with the class, ahead of any instance, and handed to Message by each constructor.
   * Other annotations find adapters through "Class#ADAPTER" strings, as extra_data does for
   * MapFieldEntry.
   */
  public static final ProtoAdapter<Malfunction> ADAPTER = new ProtoAdapter_Malfunction();

  private static final long serialVersionUID = 0L;

  @WireField(tag = 1, adapter = "com.squareup.wire.ProtoAdapter#INT64")
  public final Long ts;

  @WireField(tag = 2, adapter = "com.squareup.wire.ProtoAdapter#INT64")
  public final Long pvid;

  @WireField(tag = 3, adapter = "com.squareup.wire.ProtoAdapter#STRING")
  public final String page;

  /**
   * type is a bare INT32. Nothing in this class restricts which numbers it may hold.
   */
  @WireField(tag = 4, adapter = "com.squareup.wire.ProtoAdapter#INT32")
  public final Integer type;

  @WireField(tag = 5, adapter = "com.squareup.wire.ProtoAdapter#STRING")
  public final String category;

  @WireField(tag = 6, adapter = "com.squareup.wire.ProtoAdapter#STRING")
  public final String message;

  @WireField(tag = 7, adapter = "com.squareup.wire.ProtoAdapter#STRING")
  public final String backtrace;

  @WireField(tag = 8, adapter = "com.squareup.wire.ProtoAdapter#STRING")
  public final String target;

  /**
   * repeated is a single INT32 value, not a list. The only list field is extra_data at tag 12.
   */
  @WireField(tag = 9, adapter = "com.squareup.wire.ProtoAdapter#INT32")
  public final Integer repeated;

  @WireField(tag = 10, adapter = "com.squareup.wire.ProtoAdapter#INT32")
  public final Integer realtime;

  @WireField(tag = 11, adapter = "com.squareup.wire.ProtoAdapter#STRING")
  public final String orgid;

  /**
   * Each tag-12 entry on the wire becomes one MapFieldEntry, kept in arrival order. With no such
   * entry the list is empty, because the Builder starts it empty.
   */
  @WireField(tag = 12, adapter = "com.ctrip.ubt.protobuf.MapFieldEntry#ADAPTER", label = WireField.Label.REPEATED)
  public final List<MapFieldEntry> extra_data;

  @WireField(tag = 13, adapter = "com.squareup.wire.ProtoAdapter#INT64")
  public final Long sid;

  @WireField(tag = 14, adapter = "com.squareup.wire.ProtoAdapter#INT64")
  public final Long sequence;

  /**
   * Delegates to the full constructor with no unknown fields.
   */
  public Malfunction(Long ts, Long pvid, String page, Integer type, String category, String message, String backtrace, String target, Integer repeated, Integer realtime, String orgid, List<MapFieldEntry> extra_data, Long sid, Long sequence) {
    this(ts, pvid, page, type, category, message, backtrace, target, repeated, realtime, orgid, extra_data, sid, sequence, ByteString.EMPTY);
  }

  /**
   * unknownFields keeps bytes of tags decode did not recognize, so a decode-then-encode round trip
   * preserves them.
   */
  public Malfunction(Long ts, Long pvid, String page, Integer type, String category, String message, String backtrace, String target, Integer repeated, Integer realtime, String orgid, List<MapFieldEntry> extra_data, Long sid, Long sequence, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.ts = ts;
    this.pvid = pvid;
    this.page = page;
    this.type = type;
    this.category = category;
    this.message = message;
    this.backtrace = backtrace;
    this.target = target;
    this.repeated = repeated;
    this.realtime = realtime;
    this.orgid = orgid;
    this.extra_data = Internal.immutableCopyOf("extra_data", extra_data);
    this.sid = sid;
    this.sequence = sequence;
  }

  /**
   * Fills a fresh Builder with all fourteen fields and the unknown fields. redact uses it, and
   * callers use it to produce changed versions while this instance keeps its final fields.
   */
  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.ts = ts;
    builder.pvid = pvid;
    builder.page = page;
    builder.type = type;
    builder.category = category;
    builder.message = message;
    builder.backtrace = backtrace;
    builder.target = target;
    builder.repeated = repeated;
    builder.realtime = realtime;
    builder.orgid = orgid;
    builder.extra_data = Internal.copyOf("extra_data", extra_data);
    builder.sid = sid;
    builder.sequence = sequence;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof Malfunction)) return false;
    Malfunction o = (Malfunction) other;
    // Unknown fields count toward equality. extra_data compares element by element in order, and
    // the scalars compare with Internal.equals, where two nulls are equal.
    return unknownFields().equals(o.unknownFields())
        && Internal.equals(ts, o.ts)
        && Internal.equals(pvid, o.pvid)
        && Internal.equals(page, o.page)
        && Internal.equals(type, o.type)
        && Internal.equals(category, o.category)
        && Internal.equals(message, o.message)
        && Internal.equals(backtrace, o.backtrace)
        && Internal.equals(target, o.target)
        && Internal.equals(repeated, o.repeated)
        && Internal.equals(realtime, o.realtime)
        && Internal.equals(orgid, o.orgid)
        && extra_data.equals(o.extra_data)
        && Internal.equals(sid, o.sid)
        && Internal.equals(sequence, o.sequence);
  }

  @Override
  public int hashCode() {
    // Cached in the inherited hashCode field, with 0 meaning "not computed", so a result that is
    // truly 0 is recomputed on each call. Every step is result*37 + fieldHash, with null as 0.
    // extra_data always contributes its list hash, which for an empty List is 1 under the
    // List.hashCode contract.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + (ts != null ? ts.hashCode() : 0);
      result = result * 37 + (pvid != null ? pvid.hashCode() : 0);
      result = result * 37 + (page != null ? page.hashCode() : 0);
      result = result * 37 + (type != null ? type.hashCode() : 0);
      result = result * 37 + (category != null ? category.hashCode() : 0);
      result = result * 37 + (message != null ? message.hashCode() : 0);
      result = result * 37 + (backtrace != null ? backtrace.hashCode() : 0);
      result = result * 37 + (target != null ? target.hashCode() : 0);
      result = result * 37 + (repeated != null ? repeated.hashCode() : 0);
      result = result * 37 + (realtime != null ? realtime.hashCode() : 0);
      result = result * 37 + (orgid != null ? orgid.hashCode() : 0);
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
    if (type != null) builder.append(", type=").append(type);
    if (category != null) builder.append(", category=").append(category);
    if (message != null) builder.append(", message=").append(message);
    if (backtrace != null) builder.append(", backtrace=").append(backtrace);
    if (target != null) builder.append(", target=").append(target);
    if (repeated != null) builder.append(", repeated=").append(repeated);
    if (realtime != null) builder.append(", realtime=").append(realtime);
    if (orgid != null) builder.append(", orgid=").append(orgid);
    // extra_data appears only when non-empty, like null scalars being left out.
    if (!extra_data.isEmpty()) builder.append(", extra_data=").append(extra_data);
    if (sid != null) builder.append(", sid=").append(sid);
    if (sequence != null) builder.append(", sequence=").append(sequence);
    // The first ", " is swapped for "Malfunction{". For example, message "m" and repeated 2 print
    // as "Malfunction{message=m, repeated=2}", and an empty message prints "Malfunction{}".
    return builder.replace(0, 2, "Malfunction{").append('}').toString();
  }

  public static final class Builder extends Message.Builder<Malfunction, Builder> {
    public Long ts;
    public Long pvid;
    public String page;
    public Integer type;
    public String category;
    public String message;
    public String backtrace;
    public String target;
    public Integer repeated;
    public Integer realtime;
    public String orgid;
    public List<MapFieldEntry> extra_data;
    public Long sid;
    public Long sequence;

    /**
     * extra_data starts as an empty mutable list so that decode can append to it directly.
     */
    public Builder() {
      extra_data = Internal.newMutableList();
    }

    /**
     * Scalar setters store any value, null included, unchecked, and return this for chaining.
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

    public Builder type(Integer type) {
      this.type = type;
      return this;
    }

    public Builder category(String category) {
      this.category = category;
      return this;
    }

    public Builder message(String message) {
      this.message = message;
      return this;
    }

    public Builder backtrace(String backtrace) {
      this.backtrace = backtrace;
      return this;
    }

    public Builder target(String target) {
      this.target = target;
      return this;
    }

    public Builder repeated(Integer repeated) {
      this.repeated = repeated;
      return this;
    }

    public Builder realtime(Integer realtime) {
      this.realtime = realtime;
      return this;
    }

    public Builder orgid(String orgid) {
      this.orgid = orgid;
      return this;
    }

    /**
     * Rejects null elements, then keeps the caller's list object itself. Changes made to that list
     * before build() therefore show up in the message.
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
    public Malfunction build() {
      // buildUnknownFields gathers unknown fields added during decode or copied in by newBuilder.
      return new Malfunction(ts, pvid, page, type, category, message, backtrace, target, repeated, realtime, orgid, extra_data, sid, sequence, super.buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_Malfunction extends ProtoAdapter<Malfunction> {
    ProtoAdapter_Malfunction() {
      // LENGTH_DELIMITED: when nested, a Malfunction is written with a byte-length prefix computed
      // by encodedSize.
      super(FieldEncoding.LENGTH_DELIMITED, Malfunction.class);
    }

    @Override
    public int encodedSize(Malfunction value) {
      // Must total exactly what encode writes. Tags 1 to 14 all fit a one-byte key, so message
      // "oops" at tag 6 costs 1 + 1 + 4 = 6 bytes. Two extra_data entries add two separate tag-12
      // fields, each with its own key, length and entry bytes, while an empty list adds 0. A
      // negative INT32, such as type = -1, costs 10 varint bytes plus the key.
      return (value.ts != null ? ProtoAdapter.INT64.encodedSizeWithTag(1, value.ts) : 0)
          + (value.pvid != null ? ProtoAdapter.INT64.encodedSizeWithTag(2, value.pvid) : 0)
          + (value.page != null ? ProtoAdapter.STRING.encodedSizeWithTag(3, value.page) : 0)
          + (value.type != null ? ProtoAdapter.INT32.encodedSizeWithTag(4, value.type) : 0)
          + (value.category != null ? ProtoAdapter.STRING.encodedSizeWithTag(5, value.category) : 0)
          + (value.message != null ? ProtoAdapter.STRING.encodedSizeWithTag(6, value.message) : 0)
          + (value.backtrace != null ? ProtoAdapter.STRING.encodedSizeWithTag(7, value.backtrace) : 0)
          + (value.target != null ? ProtoAdapter.STRING.encodedSizeWithTag(8, value.target) : 0)
          + (value.repeated != null ? ProtoAdapter.INT32.encodedSizeWithTag(9, value.repeated) : 0)
          + (value.realtime != null ? ProtoAdapter.INT32.encodedSizeWithTag(10, value.realtime) : 0)
          + (value.orgid != null ? ProtoAdapter.STRING.encodedSizeWithTag(11, value.orgid) : 0)
          + MapFieldEntry.ADAPTER.asRepeated().encodedSizeWithTag(12, value.extra_data)
          + (value.sid != null ? ProtoAdapter.INT64.encodedSizeWithTag(13, value.sid) : 0)
          + (value.sequence != null ? ProtoAdapter.INT64.encodedSizeWithTag(14, value.sequence) : 0)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, Malfunction value) throws IOException {
      // Written in ascending tag order. Nulls are skipped, so a reader sees those fields as
      // absent.
      if (value.ts != null) ProtoAdapter.INT64.encodeWithTag(writer, 1, value.ts);
      if (value.pvid != null) ProtoAdapter.INT64.encodeWithTag(writer, 2, value.pvid);
      if (value.page != null) ProtoAdapter.STRING.encodeWithTag(writer, 3, value.page);
      if (value.type != null) ProtoAdapter.INT32.encodeWithTag(writer, 4, value.type);
      if (value.category != null) ProtoAdapter.STRING.encodeWithTag(writer, 5, value.category);
      if (value.message != null) ProtoAdapter.STRING.encodeWithTag(writer, 6, value.message);
      if (value.backtrace != null) ProtoAdapter.STRING.encodeWithTag(writer, 7, value.backtrace);
      if (value.target != null) ProtoAdapter.STRING.encodeWithTag(writer, 8, value.target);
      if (value.repeated != null) ProtoAdapter.INT32.encodeWithTag(writer, 9, value.repeated);
      if (value.realtime != null) ProtoAdapter.INT32.encodeWithTag(writer, 10, value.realtime);
      if (value.orgid != null) ProtoAdapter.STRING.encodeWithTag(writer, 11, value.orgid);
      // extra_data sits between orgid and sid because output follows tag order. Every element goes
      // out as its own tag-12 field.
      MapFieldEntry.ADAPTER.asRepeated().encodeWithTag(writer, 12, value.extra_data);
      if (value.sid != null) ProtoAdapter.INT64.encodeWithTag(writer, 13, value.sid);
      if (value.sequence != null) ProtoAdapter.INT64.encodeWithTag(writer, 14, value.sequence);
      // Unknown fields come last, in the raw form they were read in.
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public Malfunction decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      // beginMessage returns a token that endMessage must get back. nextTag returns -1 when this
      // message's bytes run out, which ends the loop.
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          // Scalar tags seen more than once call the setter again, so the last value wins.
          case 1: builder.ts(ProtoAdapter.INT64.decode(reader)); break;
          case 2: builder.pvid(ProtoAdapter.INT64.decode(reader)); break;
          case 3: builder.page(ProtoAdapter.STRING.decode(reader)); break;
          case 4: builder.type(ProtoAdapter.INT32.decode(reader)); break;
          case 5: builder.category(ProtoAdapter.STRING.decode(reader)); break;
          case 6: builder.message(ProtoAdapter.STRING.decode(reader)); break;
          case 7: builder.backtrace(ProtoAdapter.STRING.decode(reader)); break;
          case 8: builder.target(ProtoAdapter.STRING.decode(reader)); break;
          case 9: builder.repeated(ProtoAdapter.INT32.decode(reader)); break;
          case 10: builder.realtime(ProtoAdapter.INT32.decode(reader)); break;
          case 11: builder.orgid(ProtoAdapter.STRING.decode(reader)); break;
          // Appends to the builder's list instead of calling extra_data(), so every tag-12
          // occurrence is kept.
          case 12: builder.extra_data.add(MapFieldEntry.ADAPTER.decode(reader)); break;
          case 13: builder.sid(ProtoAdapter.INT64.decode(reader)); break;
          case 14: builder.sequence(ProtoAdapter.INT64.decode(reader)); break;
          default: {
            // An unknown tag is decoded with the raw adapter for its wire encoding and stored on
            // the builder, so encode can emit it again.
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
    public Malfunction redact(Malfunction value) {
      Builder builder = value.newBuilder();
      // Only the nested entries are redacted, each by the MapFieldEntry adapter. The scalars pass
      // through unchanged, and the unknown fields are then removed.
      Internal.redactElements(builder.extra_data, MapFieldEntry.ADAPTER);
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
