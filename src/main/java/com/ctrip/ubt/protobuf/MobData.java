/*
 * Describes one batch message, made of an optional Header and a list of Payload messages, together
 * with its protobuf codec. Encoding writes the header under tag 1, then every payload under tag 2,
 * then any unknown fields kept from an earlier decode. Decoding reverses this through a Builder
 * whose payload list grows each time tag 2 recurs. The nested Header type has its own Builder and
 * codec, which MobData's adapter calls for tag 1. A built message is immutable: payloads is copied
 * into an unmodifiable list, and newBuilder hands back a mutable copy for changes.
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
 * What the sender writes to the collector: a header and the payloads of one batch.
 */
public final class MobData extends Message<MobData, MobData.Builder> {
  public static final ProtoAdapter<MobData> ADAPTER = new ProtoAdapter_MobData();

  private static final long serialVersionUID = 0L;

  @WireField(tag = 1, adapter = "com.ctrip.ubt.protobuf.MobData$Header#ADAPTER")
  public final MobData.Header header;

  @WireField(tag = 2, adapter = "com.ctrip.ubt.protobuf.Payload#ADAPTER", label = WireField.Label.REPEATED)
  public final List<Payload> payloads;

  public MobData(MobData.Header header, List<Payload> payloads) {
    this(header, payloads, ByteString.EMPTY);
  }

  public MobData(MobData.Header header, List<Payload> payloads, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.header = header;
    // Copies into an unmodifiable list, so later changes to the caller's or the builder's list
    // never reach this message.
    this.payloads = Internal.immutableCopyOf("payloads", payloads);
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.header = header;
    // A fresh mutable copy, so adding to the builder's list leaves this message's immutable list
    // untouched.
    builder.payloads = Internal.copyOf("payloads", payloads);
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof MobData)) return false;
    MobData o = (MobData) other;
    return unknownFields().equals(o.unknownFields())
        && Internal.equals(header, o.header)
        && payloads.equals(o.payloads);
  }

  @Override
  public int hashCode() {
    // Cached in the inherited field, where 0 means not computed yet; an empty payload list
    // contributes 1, the List hash of no elements, while a null header adds 0.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + (header != null ? header.hashCode() : 0);
      result = result * 37 + payloads.hashCode();
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    if (header != null) builder.append(", header=").append(header);
    // An empty payload list is left out of the text just like a null header, so a message with
    // neither prints "MobData{}".
    if (!payloads.isEmpty()) builder.append(", payloads=").append(payloads);
    return builder.replace(0, 2, "MobData{").append('}').toString();
  }

  public static final class Builder extends Message.Builder<MobData, Builder> {
    public MobData.Header header;
    public List<Payload> payloads;

    public Builder() {
      // Starts with an empty mutable list so decode can append payloads without a null check.
      payloads = Internal.newMutableList();
    }

    public Builder header(MobData.Header header) {
      this.header = header;
      return this;
    }

    public Builder payloads(List<Payload> payloads) {
      // Rejects a list holding null elements before keeping it; the list itself is stored as given
      // and is copied only when build runs.
      Internal.checkElementsNotNull(payloads);
      this.payloads = payloads;
      return this;
    }

    @Override
    public MobData build() {
      return new MobData(header, payloads, super.buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_MobData extends ProtoAdapter<MobData> {
    ProtoAdapter_MobData() {
      super(FieldEncoding.LENGTH_DELIMITED, MobData.class);
    }

    @Override
    public int encodedSize(MobData value) {
      // The repeated adapter sizes each payload as its own tag 2 record, so an empty list adds 0
      // bytes; this sum must match encode byte for byte.
      return (value.header != null ? MobData.Header.ADAPTER.encodedSizeWithTag(1, value.header) : 0)
          + Payload.ADAPTER.asRepeated().encodedSizeWithTag(2, value.payloads)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, MobData value) throws IOException {
      // The header goes first, then payloads in list order, then unknown fields; decode accepts
      // fields in any order, but this order fixes the byte layout.
      if (value.header != null) MobData.Header.ADAPTER.encodeWithTag(writer, 1, value.header);
      Payload.ADAPTER.asRepeated().encodeWithTag(writer, 2, value.payloads);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public MobData decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: builder.header(MobData.Header.ADAPTER.decode(reader)); break;
          // Each tag 2 record decodes one payload and appends it, so three records yield a list of
          // three in the order they arrived.
          case 2: builder.payloads.add(Payload.ADAPTER.decode(reader)); break;
          default: {
            // Unrecognised tags are read according to their wire encoding and kept as unknown
            // fields, so extra fields survive a decode followed by a re-encode.
            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
            Object value = fieldEncoding.rawProtoAdapter().decode(reader);
            builder.addUnknownField(tag, fieldEncoding, value);
          }
        }
      }
      // Closes the nested read opened by beginMessage and must be given the token returned there.
      reader.endMessage(token);
      return builder.build();
    }

    @Override
    public MobData redact(MobData value) {
      Builder builder = value.newBuilder();
      // Nested messages are redacted through their own adapters; at this level only the unknown
      // fields are dropped.
      if (builder.header != null) builder.header = MobData.Header.ADAPTER.redact(builder.header);
      Internal.redactElements(builder.payloads, Payload.ADAPTER);
      builder.clearUnknownFields();
      return builder.build();
    }
  }

  /**
   * Batch header; the collector answers with a MobData whose header carries the client IP.
   */
  public static final class Header extends Message<Header, Header.Builder> {
    public static final ProtoAdapter<Header> ADAPTER = new ProtoAdapter_Header();

    private static final long serialVersionUID = 0L;

    @WireField(tag = 1, adapter = "com.squareup.wire.ProtoAdapter#INT32")
    public final Integer type;

    @WireField(tag = 2, adapter = "com.squareup.wire.ProtoAdapter#INT64")
    public final Long serialno;

    @WireField(tag = 3, adapter = "com.squareup.wire.ProtoAdapter#STRING")
    public final String vid;

    @WireField(tag = 4, adapter = "com.squareup.wire.ProtoAdapter#INT64")
    public final Long sendts;

    @WireField(tag = 5, adapter = "com.squareup.wire.ProtoAdapter#STRING")
    public final String clientIp;

    /**
     * Without an unknownFields argument the header starts with none, as when it is built in code
     * rather than decoded.
     */
    public Header(Integer type, Long serialno, String vid, Long sendts, String clientIp) {
      this(type, serialno, vid, sendts, clientIp, ByteString.EMPTY);
    }

    public Header(Integer type, Long serialno, String vid, Long sendts, String clientIp, ByteString unknownFields) {
      super(ADAPTER, unknownFields);
      this.type = type;
      this.serialno = serialno;
      this.vid = vid;
      this.sendts = sendts;
      this.clientIp = clientIp;
    }

    @Override
    public Builder newBuilder() {
      Builder builder = new Builder();
      builder.type = type;
      builder.serialno = serialno;
      builder.vid = vid;
      builder.sendts = sendts;
      builder.clientIp = clientIp;
      // Carries over unknown fields so that a rebuilt header still encodes them.
      builder.addUnknownFields(unknownFields());
      return builder;
    }

    @Override
    public boolean equals(Object other) {
      if (other == this) return true;
      if (!(other instanceof Header)) return false;
      Header o = (Header) other;
      return unknownFields().equals(o.unknownFields())
          && Internal.equals(type, o.type)
          && Internal.equals(serialno, o.serialno)
          && Internal.equals(vid, o.vid)
          && Internal.equals(sendts, o.sendts)
          && Internal.equals(clientIp, o.clientIp);
    }

    @Override
    public int hashCode() {
      // Same caching as MobData: folds in the unknown fields and then the five fields in tag
      // order, multiplying by 37 at each step, with a null field counting as 0.
      int result = hashCode;
      if (result == 0) {
        result = unknownFields().hashCode();
        result = result * 37 + (type != null ? type.hashCode() : 0);
        result = result * 37 + (serialno != null ? serialno.hashCode() : 0);
        result = result * 37 + (vid != null ? vid.hashCode() : 0);
        result = result * 37 + (sendts != null ? sendts.hashCode() : 0);
        result = result * 37 + (clientIp != null ? clientIp.hashCode() : 0);
        hashCode = result;
      }
      return result;
    }

    @Override
    public String toString() {
      StringBuilder builder = new StringBuilder();
      if (type != null) builder.append(", type=").append(type);
      if (serialno != null) builder.append(", serialno=").append(serialno);
      if (vid != null) builder.append(", vid=").append(vid);
      if (sendts != null) builder.append(", sendts=").append(sendts);
      if (clientIp != null) builder.append(", clientIp=").append(clientIp);
      return builder.replace(0, 2, "Header{").append('}').toString();
    }

    public static final class Builder extends Message.Builder<Header, Builder> {
      public Integer type;
      public Long serialno;
      public String vid;
      public Long sendts;
      public String clientIp;

      public Builder() {
      }

      public Builder type(Integer type) {
        this.type = type;
        return this;
      }

      public Builder serialno(Long serialno) {
        this.serialno = serialno;
        return this;
      }

      public Builder vid(String vid) {
        this.vid = vid;
        return this;
      }

      public Builder sendts(Long sendts) {
        this.sendts = sendts;
        return this;
      }

      public Builder clientIp(String clientIp) {
        this.clientIp = clientIp;
        return this;
      }

      @Override
      public Header build() {
        return new Header(type, serialno, vid, sendts, clientIp, super.buildUnknownFields());
      }
    }

    private static final class ProtoAdapter_Header extends ProtoAdapter<Header> {
      ProtoAdapter_Header() {
        super(FieldEncoding.LENGTH_DELIMITED, Header.class);
      }

      @Override
      public int encodedSize(Header value) {
        // Each non-null field costs a tag byte plus its value: an INT32 type of 1 takes 2 bytes,
        // while a negative type is sign-extended to a 10-byte varint and takes 11.
        return (value.type != null ? ProtoAdapter.INT32.encodedSizeWithTag(1, value.type) : 0)
            + (value.serialno != null ? ProtoAdapter.INT64.encodedSizeWithTag(2, value.serialno) : 0)
            + (value.vid != null ? ProtoAdapter.STRING.encodedSizeWithTag(3, value.vid) : 0)
            + (value.sendts != null ? ProtoAdapter.INT64.encodedSizeWithTag(4, value.sendts) : 0)
            + (value.clientIp != null ? ProtoAdapter.STRING.encodedSizeWithTag(5, value.clientIp) : 0)
            + value.unknownFields().size();
      }

      @Override
      public void encode(ProtoWriter writer, Header value) throws IOException {
        if (value.type != null) ProtoAdapter.INT32.encodeWithTag(writer, 1, value.type);
        if (value.serialno != null) ProtoAdapter.INT64.encodeWithTag(writer, 2, value.serialno);
        if (value.vid != null) ProtoAdapter.STRING.encodeWithTag(writer, 3, value.vid);
        if (value.sendts != null) ProtoAdapter.INT64.encodeWithTag(writer, 4, value.sendts);
        if (value.clientIp != null) ProtoAdapter.STRING.encodeWithTag(writer, 5, value.clientIp);
        // Unknown fields are written last as raw bytes that already hold their own tags.
        writer.writeBytes(value.unknownFields());
      }

      @Override
      public Header decode(ProtoReader reader) throws IOException {
        Builder builder = new Builder();
        long token = reader.beginMessage();
        for (int tag; (tag = reader.nextTag()) != -1;) {
          switch (tag) {
            // A field sent twice keeps its last value, because each case calls the setter again.
            case 1: builder.type(ProtoAdapter.INT32.decode(reader)); break;
            case 2: builder.serialno(ProtoAdapter.INT64.decode(reader)); break;
            case 3: builder.vid(ProtoAdapter.STRING.decode(reader)); break;
            case 4: builder.sendts(ProtoAdapter.INT64.decode(reader)); break;
            case 5: builder.clientIp(ProtoAdapter.STRING.decode(reader)); break;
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

      @Override
      public Header redact(Header value) {
        Builder builder = value.newBuilder();
        // None of the five fields is cleared, so the redacted header differs from the input only
        // by losing its unknown fields.
        builder.clearUnknownFields();
        return builder.build();
      }
    }
  }
}
