/*
 * Holds the Common protobuf message, three optional strings and two lists of MapFieldEntry, and
 * converts it to and from bytes through the Wire library. An instance is immutable. It is made by
 * a constructor, by a Builder that setters or ProtoAdapter_Common.decode fill in, or by
 * newBuilder, which reopens an instance for edits. encodedSize and encode walk the same fields
 * with the same tags, so the size they report matches the bytes written. Tags this class does not
 * know are kept as unknown fields and written back out on encode.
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
 * Shared header of a message: app id, vid, client id, agent meta and custom variables.
 */
public final class Common extends Message<Common, Common.Builder> {
  /**
   * Created during class initialization, so it exists before the constructor passes it to super.
   * WireField annotations name adapters as "Class#ADAPTER" strings, as the agent field does for
   * MapFieldEntry, so the field name is part of that lookup.
   */
  public static final ProtoAdapter<Common> ADAPTER = new ProtoAdapter_Common();

  private static final long serialVersionUID = 0L;

  @WireField(tag = 1, adapter = "com.squareup.wire.ProtoAdapter#STRING")
  public final String appid;

  @WireField(tag = 2, adapter = "com.squareup.wire.ProtoAdapter#STRING")
  public final String vid;

  @WireField(tag = 3, adapter = "com.squareup.wire.ProtoAdapter#STRING")
  public final String cid;

  /**
   * Repeated field: every tag-4 entry on the wire becomes one element, in arrival order. When the
   * tag is absent the list is empty, because the Builder starts with an empty list.
   */
  @WireField(tag = 4, adapter = "com.ctrip.ubt.protobuf.MapFieldEntry#ADAPTER", label = WireField.Label.REPEATED)
  public final List<MapFieldEntry> agent;

  @WireField(tag = 5, adapter = "com.ctrip.ubt.protobuf.MapFieldEntry#ADAPTER", label = WireField.Label.REPEATED)
  public final List<MapFieldEntry> custvars;

  public Common(String appid, String vid, String cid, List<MapFieldEntry> agent, List<MapFieldEntry> custvars) {
    this(appid, vid, cid, agent, custvars, ByteString.EMPTY);
  }

  /**
   * unknownFields holds the bytes of tags that decode did not recognize, so re-encoding a decoded
   * message reproduces them.
   */
  public Common(String appid, String vid, String cid, List<MapFieldEntry> agent, List<MapFieldEntry> custvars, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.appid = appid;
    this.vid = vid;
    this.cid = cid;
    this.agent = Internal.immutableCopyOf("agent", agent);
    this.custvars = Internal.immutableCopyOf("custvars", custvars);
  }

  @Override
  public Builder newBuilder() {
    // Gives callers and redact a Builder preloaded with every field and the unknown fields.
    // build() on it yields a new instance, and this one keeps its final fields.
    Builder builder = new Builder();
    builder.appid = appid;
    builder.vid = vid;
    builder.cid = cid;
    builder.agent = Internal.copyOf("agent", agent);
    builder.custvars = Internal.copyOf("custvars", custvars);
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof Common)) return false;
    Common o = (Common) other;
    // Unknown fields count toward equality, so two messages with the same known fields but
    // different unrecognized tags are not equal. The lists compare element by element, in order.
    return unknownFields().equals(o.unknownFields())
        && Internal.equals(appid, o.appid)
        && Internal.equals(vid, o.vid)
        && Internal.equals(cid, o.cid)
        && agent.equals(o.agent)
        && custvars.equals(o.custvars);
  }

  @Override
  public int hashCode() {
    // hashCode is a cache field inherited from Message, and 0 means not yet computed, so a hash
    // that really comes out as 0 is recomputed on every call. Each step folds result*37 +
    // fieldHash, with null counting as 0. For example, with unknown-field hash h and appid "a"
    // (hash 97), the first two steps give h*37 + 97.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + (appid != null ? appid.hashCode() : 0);
      result = result * 37 + (vid != null ? vid.hashCode() : 0);
      result = result * 37 + (cid != null ? cid.hashCode() : 0);
      result = result * 37 + agent.hashCode();
      result = result * 37 + custvars.hashCode();
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    if (appid != null) builder.append(", appid=").append(appid);
    if (vid != null) builder.append(", vid=").append(vid);
    if (cid != null) builder.append(", cid=").append(cid);
    if (!agent.isEmpty()) builder.append(", agent=").append(agent);
    if (!custvars.isEmpty()) builder.append(", custvars=").append(custvars);
    // Every part starts with ", ", and replace(0, 2, ...) swaps the first such prefix for
    // "Common{". With only cid "x" set, ", cid=x" becomes "Common{cid=x}". With nothing set the
    // builder is empty, replace clamps the end to 0, and the result is "Common{}".
    return builder.replace(0, 2, "Common{").append('}').toString();
  }

  public static final class Builder extends Message.Builder<Common, Builder> {
    public String appid;
    public String vid;
    public String cid;
    public List<MapFieldEntry> agent;
    public List<MapFieldEntry> custvars;

    /**
     * The lists start empty and mutable so that decode can add() to them directly.
     */
    public Builder() {
      agent = Internal.newMutableList();
      custvars = Internal.newMutableList();
    }

    public Builder appid(String appid) {
      this.appid = appid;
      return this;
    }

    public Builder vid(String vid) {
      this.vid = vid;
      return this;
    }

    public Builder cid(String cid) {
      this.cid = cid;
      return this;
    }

    /**
     * Rejects null elements, then keeps the caller's list object itself. Later changes to that
     * list before build() therefore reach the built message.
     */
    public Builder agent(List<MapFieldEntry> agent) {
      Internal.checkElementsNotNull(agent);
      this.agent = agent;
      return this;
    }

    public Builder custvars(List<MapFieldEntry> custvars) {
      Internal.checkElementsNotNull(custvars);
      this.custvars = custvars;
      return this;
    }

    @Override
    public Common build() {
      return new Common(appid, vid, cid, agent, custvars, super.buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_Common extends ProtoAdapter<Common> {
    ProtoAdapter_Common() {
      // LENGTH_DELIMITED means that, when a Common is nested in another message, it is written as
      // a length-prefixed field.
      super(FieldEncoding.LENGTH_DELIMITED, Common.class);
    }

    @Override
    public int encodedSize(Common value) {
      // Present fields cost a tag key plus their payload. For example, appid "ab" at tag 1 takes 1
      // key byte + 1 length byte + 2 data bytes = 4. Each list element adds one such entry, and an
      // empty list adds 0.
      return (value.appid != null ? ProtoAdapter.STRING.encodedSizeWithTag(1, value.appid) : 0)
          + (value.vid != null ? ProtoAdapter.STRING.encodedSizeWithTag(2, value.vid) : 0)
          + (value.cid != null ? ProtoAdapter.STRING.encodedSizeWithTag(3, value.cid) : 0)
          + MapFieldEntry.ADAPTER.asRepeated().encodedSizeWithTag(4, value.agent)
          + MapFieldEntry.ADAPTER.asRepeated().encodedSizeWithTag(5, value.custvars)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, Common value) throws IOException {
      // Fields are written in tag order. Null strings are skipped entirely, so a reader sees them
      // as absent rather than empty.
      if (value.appid != null) ProtoAdapter.STRING.encodeWithTag(writer, 1, value.appid);
      if (value.vid != null) ProtoAdapter.STRING.encodeWithTag(writer, 2, value.vid);
      if (value.cid != null) ProtoAdapter.STRING.encodeWithTag(writer, 3, value.cid);
      MapFieldEntry.ADAPTER.asRepeated().encodeWithTag(writer, 4, value.agent);
      MapFieldEntry.ADAPTER.asRepeated().encodeWithTag(writer, 5, value.custvars);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public Common decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      // beginMessage returns a token that endMessage must receive after the loop. nextTag returns
      // -1 once this message's bytes are used up.
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          // If a scalar tag appears more than once, the setter overwrites the earlier value, so
          // the last one wins.
          case 1: builder.appid(ProtoAdapter.STRING.decode(reader)); break;
          case 2: builder.vid(ProtoAdapter.STRING.decode(reader)); break;
          case 3: builder.cid(ProtoAdapter.STRING.decode(reader)); break;
          // Adds straight to the builder's list instead of calling agent(), so several tag-4
          // entries accumulate.
          case 4: builder.agent.add(MapFieldEntry.ADAPTER.decode(reader)); break;
          case 5: builder.custvars.add(MapFieldEntry.ADAPTER.decode(reader)); break;
          default: {
            // Any other tag is read with the raw adapter for its wire encoding and stored as an
            // unknown field, so a later encode writes it back.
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
    public Common redact(Common value) {
      Builder builder = value.newBuilder();
      // Keeps the three strings, redacts each nested MapFieldEntry with its own adapter, and drops
      // all unknown fields.
      Internal.redactElements(builder.agent, MapFieldEntry.ADAPTER);
      Internal.redactElements(builder.custvars, MapFieldEntry.ADAPTER);
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
