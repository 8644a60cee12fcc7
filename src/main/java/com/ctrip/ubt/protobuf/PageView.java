/*
 * Holds one page-view event as an immutable Wire protobuf message and converts it to and from the
 * protobuf wire format. Values are gathered in the mutable Builder and frozen by build(). The
 * nested ProtoAdapter_PageView, published as ADAPTER, writes and reads them; Payload reaches it
 * when it carries a page view under its tag 2. Decoding fills a fresh Builder tag by tag, so the
 * Builder is the only path from bytes to a message. encodedSize and encode must treat the same
 * fields the same way, because the size becomes the length prefix when this message is nested.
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
 * A page view event (m_pv).
 */
public final class PageView extends Message<PageView, PageView.Builder> {
  /**
   * Created during class initialization and handed to Message by every constructor, so this one
   * instance drives encoding, decoding and redaction for all page views; Payload's field
   * annotation names it as PageView#ADAPTER.
   */
  public static final ProtoAdapter<PageView> ADAPTER = new ProtoAdapter_PageView();

  private static final long serialVersionUID = 0L;

  /**
   * Each tag number below is the field's identity on the wire and must stay fixed for both writers
   * and readers. The adapter string names the codec: INT64 here is a varint. A null boxed value
   * means the field is absent, and encode and encodedSize then skip it.
   */
  @WireField(tag = 1, adapter = "com.squareup.wire.ProtoAdapter#INT64")
  public final Long ts;

  @WireField(tag = 2, adapter = "com.squareup.wire.ProtoAdapter#STRING")
  public final String page;

  @WireField(tag = 3, adapter = "com.squareup.wire.ProtoAdapter#INT64")
  public final Long pvid;

  @WireField(tag = 4, adapter = "com.squareup.wire.ProtoAdapter#INT64")
  public final Long prevpvid;

  @WireField(tag = 5, adapter = "com.squareup.wire.ProtoAdapter#STRING")
  public final String prevpage;

  @WireField(tag = 6, adapter = "com.squareup.wire.ProtoAdapter#INT32")
  public final Integer realtime;

  @WireField(tag = 7, adapter = "com.squareup.wire.ProtoAdapter#INT64")
  public final Long duration;

  /**
   * Repeated tag 8: each entry is written as its own tag-8 field, and decode appends one entry per
   * occurrence, so wire order is kept.
   */
  @WireField(tag = 8, adapter = "com.ctrip.ubt.protobuf.MapFieldEntry#ADAPTER", label = WireField.Label.REPEATED)
  public final List<MapFieldEntry> extra_data;

  @WireField(tag = 9, adapter = "com.squareup.wire.ProtoAdapter#INT64")
  public final Long sid;

  @WireField(tag = 10, adapter = "com.squareup.wire.ProtoAdapter#INT64")
  public final Long sequence;

  public PageView(Long ts, String page, Long pvid, Long prevpvid, String prevpage, Integer realtime, Long duration, List<MapFieldEntry> extra_data, Long sid, Long sequence) {
    // Convenience form that records no unknown fields by passing ByteString.EMPTY.
    this(ts, page, pvid, prevpvid, prevpage, realtime, duration, extra_data, sid, sequence, ByteString.EMPTY);
  }

  /**
   * Takes every value as given with no range checks. Only extra_data goes through
   * Internal.immutableCopyOf instead of being stored directly like the other fields.
   */
  public PageView(Long ts, String page, Long pvid, Long prevpvid, String prevpage, Integer realtime, Long duration, List<MapFieldEntry> extra_data, Long sid, Long sequence, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.ts = ts;
    this.page = page;
    this.pvid = pvid;
    this.prevpvid = prevpvid;
    this.prevpage = prevpage;
    this.realtime = realtime;
    this.duration = duration;
    this.extra_data = Internal.immutableCopyOf("extra_data", extra_data);
    this.sid = sid;
    this.sequence = sequence;
  }

  @Override
  public Builder newBuilder() {
    // Seeds a Builder from this message, unknown fields included, so build() on an untouched
    // builder gives an equal message; redact starts from here before clearing parts.
    Builder builder = new Builder();
    builder.ts = ts;
    builder.page = page;
    builder.pvid = pvid;
    builder.prevpvid = prevpvid;
    builder.prevpage = prevpage;
    builder.realtime = realtime;
    builder.duration = duration;
    builder.extra_data = Internal.copyOf("extra_data", extra_data);
    builder.sid = sid;
    builder.sequence = sequence;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof PageView)) return false;
    PageView o = (PageView) other;
    // Unknown fields count toward equality, so two messages with the same known values but
    // different unrecognized bytes from decode are unequal. extra_data is compared with plain
    // equals, while the nullable fields go through Internal.equals.
    return unknownFields().equals(o.unknownFields())
        && Internal.equals(ts, o.ts)
        && Internal.equals(page, o.page)
        && Internal.equals(pvid, o.pvid)
        && Internal.equals(prevpvid, o.prevpvid)
        && Internal.equals(prevpage, o.prevpage)
        && Internal.equals(realtime, o.realtime)
        && Internal.equals(duration, o.duration)
        && extra_data.equals(o.extra_data)
        && Internal.equals(sid, o.sid)
        && Internal.equals(sequence, o.sequence);
  }

  @Override
  public int hashCode() {
    // Caches the result in the inherited hashCode field, with 0 meaning not yet computed, so a
    // message whose hash really comes out as 0 is recomputed on each call. Each step multiplies
    // the running total by 37 and adds the next field's hash, with null counting as 0. Earlier
    // fields are therefore multiplied more times: ts is scaled by 37 nine times, sequence not at
    // all.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + (ts != null ? ts.hashCode() : 0);
      result = result * 37 + (page != null ? page.hashCode() : 0);
      result = result * 37 + (pvid != null ? pvid.hashCode() : 0);
      result = result * 37 + (prevpvid != null ? prevpvid.hashCode() : 0);
      result = result * 37 + (prevpage != null ? prevpage.hashCode() : 0);
      result = result * 37 + (realtime != null ? realtime.hashCode() : 0);
      result = result * 37 + (duration != null ? duration.hashCode() : 0);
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
    // Each present field adds a leading ", name=value", and absent ones add nothing. With ts=5 and
    // page=home set, the text is ", ts=5, page=home".
    if (ts != null) builder.append(", ts=").append(ts);
    if (page != null) builder.append(", page=").append(page);
    if (pvid != null) builder.append(", pvid=").append(pvid);
    if (prevpvid != null) builder.append(", prevpvid=").append(prevpvid);
    if (prevpage != null) builder.append(", prevpage=").append(prevpage);
    if (realtime != null) builder.append(", realtime=").append(realtime);
    if (duration != null) builder.append(", duration=").append(duration);
    if (!extra_data.isEmpty()) builder.append(", extra_data=").append(extra_data);
    if (sid != null) builder.append(", sid=").append(sid);
    if (sequence != null) builder.append(", sequence=").append(sequence);
    // replace(0, 2, ...) swaps the first leading ", " for the class name. The example above
    // becomes PageView{ts=5, page=home}, and with nothing set the empty text becomes PageView{}.
    return builder.replace(0, 2, "PageView{").append('}').toString();
  }

  /**
   * Mutable, unsynchronized holder. Fields can be set directly or through chained setters, and
   * build() may be called more than once.
   */
  public static final class Builder extends Message.Builder<PageView, Builder> {
    public Long ts;
    public String page;
    public Long pvid;
    public Long prevpvid;
    public String prevpage;
    public Integer realtime;
    public Long duration;
    public List<MapFieldEntry> extra_data;
    public Long sid;
    public Long sequence;

    public Builder() {
      // extra_data starts as an empty mutable list so that decode can add entries one by one
      // without a setter call first.
      extra_data = Internal.newMutableList();
    }

    public Builder ts(Long ts) {
      this.ts = ts;
      return this;
    }

    public Builder page(String page) {
      this.page = page;
      return this;
    }

    public Builder pvid(Long pvid) {
      this.pvid = pvid;
      return this;
    }

    public Builder prevpvid(Long prevpvid) {
      this.prevpvid = prevpvid;
      return this;
    }

    public Builder prevpage(String prevpage) {
      this.prevpage = prevpage;
      return this;
    }

    public Builder realtime(Integer realtime) {
      this.realtime = realtime;
      return this;
    }

    public Builder duration(Long duration) {
      this.duration = duration;
      return this;
    }

    public Builder extra_data(List<MapFieldEntry> extra_data) {
      // Replaces the whole list rather than adding to it; Internal.checkElementsNotNull runs on
      // the list before it is stored.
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
    public PageView build() {
      // Collects the unknown fields added through addUnknownField or addUnknownFields and passes
      // them, with every field value as it stands, to the full constructor.
      return new PageView(ts, page, pvid, prevpvid, prevpage, realtime, duration, extra_data, sid, sequence, super.buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_PageView extends ProtoAdapter<PageView> {
    ProtoAdapter_PageView() {
      // LENGTH_DELIMITED because an embedded message travels as a length prefix followed by its
      // bytes.
      super(FieldEncoding.LENGTH_DELIMITED, PageView.class);
    }

    @Override
    public int encodedSize(PageView value) {
      // Mirrors encode term by term. An absent scalar adds 0, the repeated extra_data adds one
      // tagged entry per element (0 when empty), and stored unknown bytes count at their raw
      // length.
      return (value.ts != null ? ProtoAdapter.INT64.encodedSizeWithTag(1, value.ts) : 0)
          + (value.page != null ? ProtoAdapter.STRING.encodedSizeWithTag(2, value.page) : 0)
          + (value.pvid != null ? ProtoAdapter.INT64.encodedSizeWithTag(3, value.pvid) : 0)
          + (value.prevpvid != null ? ProtoAdapter.INT64.encodedSizeWithTag(4, value.prevpvid) : 0)
          + (value.prevpage != null ? ProtoAdapter.STRING.encodedSizeWithTag(5, value.prevpage) : 0)
          + (value.realtime != null ? ProtoAdapter.INT32.encodedSizeWithTag(6, value.realtime) : 0)
          + (value.duration != null ? ProtoAdapter.INT64.encodedSizeWithTag(7, value.duration) : 0)
          + MapFieldEntry.ADAPTER.asRepeated().encodedSizeWithTag(8, value.extra_data)
          + (value.sid != null ? ProtoAdapter.INT64.encodedSizeWithTag(9, value.sid) : 0)
          + (value.sequence != null ? ProtoAdapter.INT64.encodedSizeWithTag(10, value.sequence) : 0)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, PageView value) throws IOException {
      // Writes the known fields in ascending tag order and appends the raw unknown-field bytes
      // last, so data this code does not recognize survives a decode and re-encode.
      if (value.ts != null) ProtoAdapter.INT64.encodeWithTag(writer, 1, value.ts);
      if (value.page != null) ProtoAdapter.STRING.encodeWithTag(writer, 2, value.page);
      if (value.pvid != null) ProtoAdapter.INT64.encodeWithTag(writer, 3, value.pvid);
      if (value.prevpvid != null) ProtoAdapter.INT64.encodeWithTag(writer, 4, value.prevpvid);
      if (value.prevpage != null) ProtoAdapter.STRING.encodeWithTag(writer, 5, value.prevpage);
      if (value.realtime != null) ProtoAdapter.INT32.encodeWithTag(writer, 6, value.realtime);
      if (value.duration != null) ProtoAdapter.INT64.encodeWithTag(writer, 7, value.duration);
      MapFieldEntry.ADAPTER.asRepeated().encodeWithTag(writer, 8, value.extra_data);
      if (value.sid != null) ProtoAdapter.INT64.encodeWithTag(writer, 9, value.sid);
      if (value.sequence != null) ProtoAdapter.INT64.encodeWithTag(writer, 10, value.sequence);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public PageView decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      // beginMessage and endMessage must bracket the loop with the same token. nextTag returns -1
      // at the end of this message's bytes, so a nested read stops at its own boundary.
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          // If a scalar tag appears twice, the last value wins, because each setter overwrites.
          case 1: builder.ts(ProtoAdapter.INT64.decode(reader)); break;
          case 2: builder.page(ProtoAdapter.STRING.decode(reader)); break;
          case 3: builder.pvid(ProtoAdapter.INT64.decode(reader)); break;
          case 4: builder.prevpvid(ProtoAdapter.INT64.decode(reader)); break;
          case 5: builder.prevpage(ProtoAdapter.STRING.decode(reader)); break;
          case 6: builder.realtime(ProtoAdapter.INT32.decode(reader)); break;
          case 7: builder.duration(ProtoAdapter.INT64.decode(reader)); break;
          case 8: builder.extra_data.add(MapFieldEntry.ADAPTER.decode(reader)); break;
          case 9: builder.sid(ProtoAdapter.INT64.decode(reader)); break;
          case 10: builder.sequence(ProtoAdapter.INT64.decode(reader)); break;
          default: {
            // An unrecognized tag is decoded with the raw adapter for its wire type and kept on
            // the builder, so that encode can write it back.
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
    public PageView redact(PageView value) {
      // Redacts each extra_data entry with MapFieldEntry's adapter and drops unknown fields. No
      // scalar field is cleared here, so ts, page, the ids and the counters pass through
      // unchanged.
      Builder builder = value.newBuilder();
      Internal.redactElements(builder.extra_data, MapFieldEntry.ADAPTER);
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
