/*
 * Wraps one tracked event and its meta as a Wire protobuf message. PayloadMeta carries the app,
 * visitor and client ids, key-value lists and routing keys, and each other field holds one kind of
 * event message. A Builder collects values and build() freezes them. The nested adapters turn a
 * Payload into length-delimited protobuf and back, handing each nested message to that type's own
 * ADAPTER; a PageView under tag 2, for example, goes through PageView.ADAPTER. Redaction walks the
 * same tree, and PayloadMeta repeats the builder-and-adapter pattern for its own fields.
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
 * One queued event with its meta; exactly one of the event fields is set.
 */
public final class Payload extends Message<Payload, Payload.Builder> {
  /**
   * Shared codec for every Payload. The constructors hand it to Message, and it also drives
   * equality of encoding for nested use as Payload#ADAPTER.
   */
  public static final ProtoAdapter<Payload> ADAPTER = new ProtoAdapter_Payload();

  private static final long serialVersionUID = 0L;

  /**
   * Tag 1 holds the meta and tags 2 to 10 each hold a different event type. None is required, and
   * a null field is simply not written.
   */
  @WireField(tag = 1, adapter = "com.ctrip.ubt.protobuf.Payload$PayloadMeta#ADAPTER")
  public final Payload.PayloadMeta payload_meta;

  @WireField(tag = 2, adapter = "com.ctrip.ubt.protobuf.PageView#ADAPTER")
  public final PageView pv;

  @WireField(tag = 3, adapter = "com.ctrip.ubt.protobuf.UserAction#ADAPTER")
  public final UserAction action;

  @WireField(tag = 4, adapter = "com.ctrip.ubt.protobuf.UserMetric#ADAPTER")
  public final UserMetric metric;

  @WireField(tag = 5, adapter = "com.ctrip.ubt.protobuf.UserTrace#ADAPTER")
  public final UserTrace trace;

  @WireField(tag = 6, adapter = "com.ctrip.ubt.protobuf.Monitor#ADAPTER")
  public final Monitor monitor;

  @WireField(tag = 7, adapter = "com.ctrip.ubt.protobuf.Hybrid#ADAPTER")
  public final Hybrid hybrid;

  @WireField(tag = 8, adapter = "com.ctrip.ubt.protobuf.Malfunction#ADAPTER")
  public final Malfunction malfunction;

  /**
   * Same type as trace at tag 5. The two are told apart only by their tag, so decode sends tag 9
   * here and tag 5 to trace.
   */
  @WireField(tag = 9, adapter = "com.ctrip.ubt.protobuf.UserTrace#ADAPTER")
  public final UserTrace privateTrace;

  @WireField(tag = 10, adapter = "com.ctrip.ubt.protobuf.Exposure#ADAPTER")
  public final Exposure exposure;

  public Payload(Payload.PayloadMeta payload_meta, PageView pv, UserAction action, UserMetric metric, UserTrace trace, Monitor monitor, Hybrid hybrid, Malfunction malfunction, UserTrace privateTrace, Exposure exposure) {
    // Records no unknown fields.
    this(payload_meta, pv, action, metric, trace, monitor, hybrid, malfunction, privateTrace, exposure, ByteString.EMPTY);
  }

  /**
   * Stores every reference as given. It does not check how many event fields are non-null; that is
   * left to the caller.
   */
  public Payload(Payload.PayloadMeta payload_meta, PageView pv, UserAction action, UserMetric metric, UserTrace trace, Monitor monitor, Hybrid hybrid, Malfunction malfunction, UserTrace privateTrace, Exposure exposure, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.payload_meta = payload_meta;
    this.pv = pv;
    this.action = action;
    this.metric = metric;
    this.trace = trace;
    this.monitor = monitor;
    this.hybrid = hybrid;
    this.malfunction = malfunction;
    this.privateTrace = privateTrace;
    this.exposure = exposure;
  }

  @Override
  public Builder newBuilder() {
    // Copies every reference into the new builder, including the nested messages themselves, so
    // they are shared rather than rebuilt; unknown fields are carried over too.
    Builder builder = new Builder();
    builder.payload_meta = payload_meta;
    builder.pv = pv;
    builder.action = action;
    builder.metric = metric;
    builder.trace = trace;
    builder.monitor = monitor;
    builder.hybrid = hybrid;
    builder.malfunction = malfunction;
    builder.privateTrace = privateTrace;
    builder.exposure = exposure;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof Payload)) return false;
    Payload o = (Payload) other;
    // Compares unknown fields first, then each nested message through Internal.equals, which
    // accepts null on either side. Equality of a nested message is decided by that type's own
    // equals.
    return unknownFields().equals(o.unknownFields())
        && Internal.equals(payload_meta, o.payload_meta)
        && Internal.equals(pv, o.pv)
        && Internal.equals(action, o.action)
        && Internal.equals(metric, o.metric)
        && Internal.equals(trace, o.trace)
        && Internal.equals(monitor, o.monitor)
        && Internal.equals(hybrid, o.hybrid)
        && Internal.equals(malfunction, o.malfunction)
        && Internal.equals(privateTrace, o.privateTrace)
        && Internal.equals(exposure, o.exposure);
  }

  @Override
  public int hashCode() {
    // Same caching scheme as PageView: the inherited hashCode field holds the value, and 0 means
    // not computed yet. At each step the running total is multiplied by 37, then the nested
    // message's own hash is added, or 0 when it is absent. With only pv set, every slot after pv
    // adds 0 and only multiplies the total.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + (payload_meta != null ? payload_meta.hashCode() : 0);
      result = result * 37 + (pv != null ? pv.hashCode() : 0);
      result = result * 37 + (action != null ? action.hashCode() : 0);
      result = result * 37 + (metric != null ? metric.hashCode() : 0);
      result = result * 37 + (trace != null ? trace.hashCode() : 0);
      result = result * 37 + (monitor != null ? monitor.hashCode() : 0);
      result = result * 37 + (hybrid != null ? hybrid.hashCode() : 0);
      result = result * 37 + (malfunction != null ? malfunction.hashCode() : 0);
      result = result * 37 + (privateTrace != null ? privateTrace.hashCode() : 0);
      result = result * 37 + (exposure != null ? exposure.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    // Lists only present fields, each nested message in its own toString form, so a payload with
    // just pv set prints as Payload{pv=PageView{...}}. With nothing set it prints Payload{}.
    StringBuilder builder = new StringBuilder();
    if (payload_meta != null) builder.append(", payload_meta=").append(payload_meta);
    if (pv != null) builder.append(", pv=").append(pv);
    if (action != null) builder.append(", action=").append(action);
    if (metric != null) builder.append(", metric=").append(metric);
    if (trace != null) builder.append(", trace=").append(trace);
    if (monitor != null) builder.append(", monitor=").append(monitor);
    if (hybrid != null) builder.append(", hybrid=").append(hybrid);
    if (malfunction != null) builder.append(", malfunction=").append(malfunction);
    if (privateTrace != null) builder.append(", privateTrace=").append(privateTrace);
    if (exposure != null) builder.append(", exposure=").append(exposure);
    return builder.replace(0, 2, "Payload{").append('}').toString();
  }

  /**
   * Holds no lists, so the constructor has nothing to set up. Setters overwrite the previous
   * value, and setting a second event field leaves the first one in place.
   */
  public static final class Builder extends Message.Builder<Payload, Builder> {
    public Payload.PayloadMeta payload_meta;
    public PageView pv;
    public UserAction action;
    public UserMetric metric;
    public UserTrace trace;
    public Monitor monitor;
    public Hybrid hybrid;
    public Malfunction malfunction;
    public UserTrace privateTrace;
    public Exposure exposure;

    public Builder() {
    }

    public Builder payload_meta(Payload.PayloadMeta payload_meta) {
      this.payload_meta = payload_meta;
      return this;
    }

    public Builder pv(PageView pv) {
      this.pv = pv;
      return this;
    }

    public Builder action(UserAction action) {
      this.action = action;
      return this;
    }

    public Builder metric(UserMetric metric) {
      this.metric = metric;
      return this;
    }

    public Builder trace(UserTrace trace) {
      this.trace = trace;
      return this;
    }

    public Builder monitor(Monitor monitor) {
      this.monitor = monitor;
      return this;
    }

    public Builder hybrid(Hybrid hybrid) {
      this.hybrid = hybrid;
      return this;
    }

    public Builder malfunction(Malfunction malfunction) {
      this.malfunction = malfunction;
      return this;
    }

    public Builder privateTrace(UserTrace privateTrace) {
      this.privateTrace = privateTrace;
      return this;
    }

    public Builder exposure(Exposure exposure) {
      this.exposure = exposure;
      return this;
    }

    @Override
    public Payload build() {
      // Passes every field and the collected unknown fields to the full constructor as they stand.
      return new Payload(payload_meta, pv, action, metric, trace, monitor, hybrid, malfunction, privateTrace, exposure, super.buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_Payload extends ProtoAdapter<Payload> {
    ProtoAdapter_Payload() {
      // LENGTH_DELIMITED: a Payload is framed as a length prefix plus body wherever it is
      // embedded.
      super(FieldEncoding.LENGTH_DELIMITED, Payload.class);
    }

    @Override
    public int encodedSize(Payload value) {
      // Each nested term is that child's body size plus its tag and length prefix, as computed by
      // the child adapter's encodedSizeWithTag. The total must match byte for byte what encode
      // writes, since it is used as this payload's length prefix.
      return (value.payload_meta != null ? Payload.PayloadMeta.ADAPTER.encodedSizeWithTag(1, value.payload_meta) : 0)
          + (value.pv != null ? PageView.ADAPTER.encodedSizeWithTag(2, value.pv) : 0)
          + (value.action != null ? UserAction.ADAPTER.encodedSizeWithTag(3, value.action) : 0)
          + (value.metric != null ? UserMetric.ADAPTER.encodedSizeWithTag(4, value.metric) : 0)
          + (value.trace != null ? UserTrace.ADAPTER.encodedSizeWithTag(5, value.trace) : 0)
          + (value.monitor != null ? Monitor.ADAPTER.encodedSizeWithTag(6, value.monitor) : 0)
          + (value.hybrid != null ? Hybrid.ADAPTER.encodedSizeWithTag(7, value.hybrid) : 0)
          + (value.malfunction != null ? Malfunction.ADAPTER.encodedSizeWithTag(8, value.malfunction) : 0)
          + (value.privateTrace != null ? UserTrace.ADAPTER.encodedSizeWithTag(9, value.privateTrace) : 0)
          + (value.exposure != null ? Exposure.ADAPTER.encodedSizeWithTag(10, value.exposure) : 0)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, Payload value) throws IOException {
      // Writes the present fields in tag order; each child adapter writes its own tag, length and
      // body. Unknown bytes go last.
      if (value.payload_meta != null) Payload.PayloadMeta.ADAPTER.encodeWithTag(writer, 1, value.payload_meta);
      if (value.pv != null) PageView.ADAPTER.encodeWithTag(writer, 2, value.pv);
      if (value.action != null) UserAction.ADAPTER.encodeWithTag(writer, 3, value.action);
      if (value.metric != null) UserMetric.ADAPTER.encodeWithTag(writer, 4, value.metric);
      if (value.trace != null) UserTrace.ADAPTER.encodeWithTag(writer, 5, value.trace);
      if (value.monitor != null) Monitor.ADAPTER.encodeWithTag(writer, 6, value.monitor);
      if (value.hybrid != null) Hybrid.ADAPTER.encodeWithTag(writer, 7, value.hybrid);
      if (value.malfunction != null) Malfunction.ADAPTER.encodeWithTag(writer, 8, value.malfunction);
      if (value.privateTrace != null) UserTrace.ADAPTER.encodeWithTag(writer, 9, value.privateTrace);
      if (value.exposure != null) Exposure.ADAPTER.encodeWithTag(writer, 10, value.exposure);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public Payload decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      // Each nested decode consumes exactly its own length-delimited body, so the loop resumes at
      // this payload's next tag.
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          // If a tag repeats, the later nested message replaces the earlier one rather than being
          // merged into it.
          case 1: builder.payload_meta(Payload.PayloadMeta.ADAPTER.decode(reader)); break;
          case 2: builder.pv(PageView.ADAPTER.decode(reader)); break;
          case 3: builder.action(UserAction.ADAPTER.decode(reader)); break;
          case 4: builder.metric(UserMetric.ADAPTER.decode(reader)); break;
          case 5: builder.trace(UserTrace.ADAPTER.decode(reader)); break;
          case 6: builder.monitor(Monitor.ADAPTER.decode(reader)); break;
          case 7: builder.hybrid(Hybrid.ADAPTER.decode(reader)); break;
          case 8: builder.malfunction(Malfunction.ADAPTER.decode(reader)); break;
          case 9: builder.privateTrace(UserTrace.ADAPTER.decode(reader)); break;
          case 10: builder.exposure(Exposure.ADAPTER.decode(reader)); break;
          default: {
            // An unrecognized tag keeps its raw value on the builder, so a later encode writes it
            // back unchanged.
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
    public Payload redact(Payload value) {
      // Runs each present child through its own adapter's redact and stores the result back in the
      // builder, then drops unknown fields. Absent children stay null, so no empty message is
      // created.
      Builder builder = value.newBuilder();
      if (builder.payload_meta != null) builder.payload_meta = Payload.PayloadMeta.ADAPTER.redact(builder.payload_meta);
      if (builder.pv != null) builder.pv = PageView.ADAPTER.redact(builder.pv);
      if (builder.action != null) builder.action = UserAction.ADAPTER.redact(builder.action);
      if (builder.metric != null) builder.metric = UserMetric.ADAPTER.redact(builder.metric);
      if (builder.trace != null) builder.trace = UserTrace.ADAPTER.redact(builder.trace);
      if (builder.monitor != null) builder.monitor = Monitor.ADAPTER.redact(builder.monitor);
      if (builder.hybrid != null) builder.hybrid = Hybrid.ADAPTER.redact(builder.hybrid);
      if (builder.malfunction != null) builder.malfunction = Malfunction.ADAPTER.redact(builder.malfunction);
      if (builder.privateTrace != null) builder.privateTrace = UserTrace.ADAPTER.redact(builder.privateTrace);
      if (builder.exposure != null) builder.exposure = Exposure.ADAPTER.redact(builder.exposure);
      builder.clearUnknownFields();
      return builder.build();
    }
  }

  /**
   * Meta of one payload: app id, vid, client id, agent meta, custom variables and routing keys.
   */
  public static final class PayloadMeta extends Message<PayloadMeta, PayloadMeta.Builder> {
    /**
     * Codec for PayloadMeta, used by Payload's adapter for tag 1 and handed to Message by every
     * constructor.
     */
    public static final ProtoAdapter<PayloadMeta> ADAPTER = new ProtoAdapter_PayloadMeta();

    private static final long serialVersionUID = 0L;

    /**
     * appid, vid and cid are plain strings at tags 1 to 3; null means absent.
     */
    @WireField(tag = 1, adapter = "com.squareup.wire.ProtoAdapter#STRING")
    public final String appid;

    @WireField(tag = 2, adapter = "com.squareup.wire.ProtoAdapter#STRING")
    public final String vid;

    @WireField(tag = 3, adapter = "com.squareup.wire.ProtoAdapter#STRING")
    public final String cid;

    /**
     * agent and custvars are separate repeated lists at tags 4 and 5, so decode never mixes their
     * entries even when the tags are interleaved on the wire.
     */
    @WireField(tag = 4, adapter = "com.ctrip.ubt.protobuf.MapFieldEntry#ADAPTER", label = WireField.Label.REPEATED)
    public final List<MapFieldEntry> agent;

    @WireField(tag = 5, adapter = "com.ctrip.ubt.protobuf.MapFieldEntry#ADAPTER", label = WireField.Label.REPEATED)
    public final List<MapFieldEntry> custvars;

    /**
     * Each string is written as its own tag-6 field, and duplicates are kept.
     */
    @WireField(tag = 6, adapter = "com.squareup.wire.ProtoAdapter#STRING", label = WireField.Label.REPEATED)
    public final List<String> routing_keys;

    public PayloadMeta(String appid, String vid, String cid, List<MapFieldEntry> agent, List<MapFieldEntry> custvars, List<String> routing_keys) {
      // Records no unknown fields.
      this(appid, vid, cid, agent, custvars, routing_keys, ByteString.EMPTY);
    }

    /**
     * The strings are stored directly; all three lists go through Internal.immutableCopyOf.
     */
    public PayloadMeta(String appid, String vid, String cid, List<MapFieldEntry> agent, List<MapFieldEntry> custvars, List<String> routing_keys, ByteString unknownFields) {
      super(ADAPTER, unknownFields);
      this.appid = appid;
      this.vid = vid;
      this.cid = cid;
      this.agent = Internal.immutableCopyOf("agent", agent);
      this.custvars = Internal.immutableCopyOf("custvars", custvars);
      this.routing_keys = Internal.immutableCopyOf("routing_keys", routing_keys);
    }

    @Override
    public Builder newBuilder() {
      // The three lists go through Internal.copyOf, while the strings and unknown fields are
      // carried over directly.
      Builder builder = new Builder();
      builder.appid = appid;
      builder.vid = vid;
      builder.cid = cid;
      builder.agent = Internal.copyOf("agent", agent);
      builder.custvars = Internal.copyOf("custvars", custvars);
      builder.routing_keys = Internal.copyOf("routing_keys", routing_keys);
      builder.addUnknownFields(unknownFields());
      return builder;
    }

    @Override
    public boolean equals(Object other) {
      if (other == this) return true;
      if (!(other instanceof PayloadMeta)) return false;
      PayloadMeta o = (PayloadMeta) other;
      // The lists compare with List.equals, so order matters: the same entries in a different
      // order make two metas unequal.
      return unknownFields().equals(o.unknownFields())
          && Internal.equals(appid, o.appid)
          && Internal.equals(vid, o.vid)
          && Internal.equals(cid, o.cid)
          && agent.equals(o.agent)
          && custvars.equals(o.custvars)
          && routing_keys.equals(o.routing_keys);
    }

    @Override
    public int hashCode() {
      // Cached like the other messages, with 0 meaning not computed. Each list's hash depends on
      // element order, which follows the equals rule.
      int result = hashCode;
      if (result == 0) {
        result = unknownFields().hashCode();
        result = result * 37 + (appid != null ? appid.hashCode() : 0);
        result = result * 37 + (vid != null ? vid.hashCode() : 0);
        result = result * 37 + (cid != null ? cid.hashCode() : 0);
        result = result * 37 + agent.hashCode();
        result = result * 37 + custvars.hashCode();
        result = result * 37 + routing_keys.hashCode();
        hashCode = result;
      }
      return result;
    }

    @Override
    public String toString() {
      // Empty lists are left out just as null strings are; with only appid=x set this prints
      // PayloadMeta{appid=x}.
      StringBuilder builder = new StringBuilder();
      if (appid != null) builder.append(", appid=").append(appid);
      if (vid != null) builder.append(", vid=").append(vid);
      if (cid != null) builder.append(", cid=").append(cid);
      if (!agent.isEmpty()) builder.append(", agent=").append(agent);
      if (!custvars.isEmpty()) builder.append(", custvars=").append(custvars);
      if (!routing_keys.isEmpty()) builder.append(", routing_keys=").append(routing_keys);
      return builder.replace(0, 2, "PayloadMeta{").append('}').toString();
    }

    public static final class Builder extends Message.Builder<PayloadMeta, Builder> {
      public String appid;
      public String vid;
      public String cid;
      public List<MapFieldEntry> agent;
      public List<MapFieldEntry> custvars;
      public List<String> routing_keys;

      public Builder() {
        // All three lists start empty and mutable so decode can append to them directly.
        agent = Internal.newMutableList();
        custvars = Internal.newMutableList();
        routing_keys = Internal.newMutableList();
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

      public Builder agent(List<MapFieldEntry> agent) {
        // Replaces the whole list after Internal.checkElementsNotNull; the custvars and
        // routing_keys setters behave the same way.
        Internal.checkElementsNotNull(agent);
        this.agent = agent;
        return this;
      }

      public Builder custvars(List<MapFieldEntry> custvars) {
        Internal.checkElementsNotNull(custvars);
        this.custvars = custvars;
        return this;
      }

      public Builder routing_keys(List<String> routing_keys) {
        Internal.checkElementsNotNull(routing_keys);
        this.routing_keys = routing_keys;
        return this;
      }

      @Override
      public PayloadMeta build() {
        return new PayloadMeta(appid, vid, cid, agent, custvars, routing_keys, super.buildUnknownFields());
      }
    }

    private static final class ProtoAdapter_PayloadMeta extends ProtoAdapter<PayloadMeta> {
      ProtoAdapter_PayloadMeta() {
        super(FieldEncoding.LENGTH_DELIMITED, PayloadMeta.class);
      }

      @Override
      public int encodedSize(PayloadMeta value) {
        // Each repeated term adds one tagged entry per element and 0 for an empty list. The sum
        // must agree with encode below.
        return (value.appid != null ? ProtoAdapter.STRING.encodedSizeWithTag(1, value.appid) : 0)
            + (value.vid != null ? ProtoAdapter.STRING.encodedSizeWithTag(2, value.vid) : 0)
            + (value.cid != null ? ProtoAdapter.STRING.encodedSizeWithTag(3, value.cid) : 0)
            + MapFieldEntry.ADAPTER.asRepeated().encodedSizeWithTag(4, value.agent)
            + MapFieldEntry.ADAPTER.asRepeated().encodedSizeWithTag(5, value.custvars)
            + ProtoAdapter.STRING.asRepeated().encodedSizeWithTag(6, value.routing_keys)
            + value.unknownFields().size();
      }

      @Override
      public void encode(ProtoWriter writer, PayloadMeta value) throws IOException {
        // Writes the strings, then the agent, custvars and routing_keys elements in list order,
        // then the unknown bytes.
        if (value.appid != null) ProtoAdapter.STRING.encodeWithTag(writer, 1, value.appid);
        if (value.vid != null) ProtoAdapter.STRING.encodeWithTag(writer, 2, value.vid);
        if (value.cid != null) ProtoAdapter.STRING.encodeWithTag(writer, 3, value.cid);
        MapFieldEntry.ADAPTER.asRepeated().encodeWithTag(writer, 4, value.agent);
        MapFieldEntry.ADAPTER.asRepeated().encodeWithTag(writer, 5, value.custvars);
        ProtoAdapter.STRING.asRepeated().encodeWithTag(writer, 6, value.routing_keys);
        writer.writeBytes(value.unknownFields());
      }

      @Override
      public PayloadMeta decode(ProtoReader reader) throws IOException {
        Builder builder = new Builder();
        long token = reader.beginMessage();
        // Repeated tags 4 to 6 append one element per occurrence in wire order, while a repeated
        // string tag keeps only its last value.
        for (int tag; (tag = reader.nextTag()) != -1;) {
          switch (tag) {
            case 1: builder.appid(ProtoAdapter.STRING.decode(reader)); break;
            case 2: builder.vid(ProtoAdapter.STRING.decode(reader)); break;
            case 3: builder.cid(ProtoAdapter.STRING.decode(reader)); break;
            case 4: builder.agent.add(MapFieldEntry.ADAPTER.decode(reader)); break;
            case 5: builder.custvars.add(MapFieldEntry.ADAPTER.decode(reader)); break;
            case 6: builder.routing_keys.add(ProtoAdapter.STRING.decode(reader)); break;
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
      public PayloadMeta redact(PayloadMeta value) {
        // Redacts agent and custvars element by element and clears unknown fields. appid, vid, cid
        // and routing_keys pass through unchanged.
        Builder builder = value.newBuilder();
        Internal.redactElements(builder.agent, MapFieldEntry.ADAPTER);
        Internal.redactElements(builder.custvars, MapFieldEntry.ADAPTER);
        builder.clearUnknownFields();
        return builder.build();
      }
    }
  }
}
