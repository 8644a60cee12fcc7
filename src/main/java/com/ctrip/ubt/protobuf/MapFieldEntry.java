/*
 * Holds one string key and one string value and converts them to and from protobuf bytes through
 * ADAPTER, which Monitor uses for each element of its repeated tags field. ADAPTER.decode fills a
 * Builder field by field and then calls build. Either field may be null: encodedSize, encode,
 * equals, hashCode and toString all skip a null field rather than failing. Fields with
 * unrecognised tags are carried in unknownFields, so re-encoding writes them back.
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
 * One key and value pair, the protobuf form of a string map entry.
 */
public final class MapFieldEntry extends Message<MapFieldEntry, MapFieldEntry.Builder> {
  /**
   * The single shared codec, handed to the superclass constructor so that encoding and sizing this
   * message go through ProtoAdapter_MapFieldEntry.
   */
  public static final ProtoAdapter<MapFieldEntry> ADAPTER = new ProtoAdapter_MapFieldEntry();

  private static final long serialVersionUID = 0L;

  @WireField(tag = 1, adapter = "com.squareup.wire.ProtoAdapter#STRING")
  public final String key;

  @WireField(tag = 2, adapter = "com.squareup.wire.ProtoAdapter#STRING")
  public final String value;

  public MapFieldEntry(String key, String value) {
    this(key, value, ByteString.EMPTY);
  }

  public MapFieldEntry(String key, String value, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.key = key;
    this.value = value;
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.key = key;
    builder.value = value;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof MapFieldEntry)) return false;
    MapFieldEntry o = (MapFieldEntry) other;
    return unknownFields().equals(o.unknownFields())
        && Internal.equals(key, o.key)
        && Internal.equals(value, o.value);
  }

  @Override
  public int hashCode() {
    // Caches the result in the inherited hashCode field, where 0 marks not yet computed, so an
    // entry whose hash really is 0 is recomputed on every call.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + (key != null ? key.hashCode() : 0);
      result = result * 37 + (value != null ? value.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    if (key != null) builder.append(", key=").append(key);
    if (value != null) builder.append(", value=").append(value);
    // Each present field adds a leading ", ", and replace swaps those first two characters for the
    // prefix: key "a" with a null value gives "MapFieldEntry{key=a}", and with both null the empty
    // builder yields "MapFieldEntry{}".
    return builder.replace(0, 2, "MapFieldEntry{").append('}').toString();
  }

  public static final class Builder extends Message.Builder<MapFieldEntry, Builder> {
    public String key;
    public String value;

    public Builder() {
    }

    public Builder key(String key) {
      this.key = key;
      return this;
    }

    public Builder value(String value) {
      this.value = value;
      return this;
    }

    @Override
    public MapFieldEntry build() {
      return new MapFieldEntry(key, value, super.buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_MapFieldEntry extends ProtoAdapter<MapFieldEntry> {
    ProtoAdapter_MapFieldEntry() {
      super(FieldEncoding.LENGTH_DELIMITED, MapFieldEntry.class);
    }

    @Override
    public int encodedSize(MapFieldEntry value) {
      // Must add up to exactly the bytes encode writes, because this size becomes the length
      // prefix when the entry is nested: key "ab" costs one tag byte, one length byte and two
      // bytes of text, 4 in all.
      return (value.key != null ? ProtoAdapter.STRING.encodedSizeWithTag(1, value.key) : 0)
          + (value.value != null ? ProtoAdapter.STRING.encodedSizeWithTag(2, value.value) : 0)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, MapFieldEntry value) throws IOException {
      if (value.key != null) ProtoAdapter.STRING.encodeWithTag(writer, 1, value.key);
      if (value.value != null) ProtoAdapter.STRING.encodeWithTag(writer, 2, value.value);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public MapFieldEntry decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      // nextTag returns -1 at the end of this message; a key or value tag that appears twice
      // overwrites the earlier value, so the last occurrence wins.
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: builder.key(ProtoAdapter.STRING.decode(reader)); break;
          case 2: builder.value(ProtoAdapter.STRING.decode(reader)); break;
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
    public MapFieldEntry redact(MapFieldEntry value) {
      Builder builder = value.newBuilder();
      // Only the unknown fields are dropped; key and value pass through unchanged.
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
