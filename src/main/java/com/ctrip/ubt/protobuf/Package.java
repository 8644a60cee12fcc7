/*
 * Wire-style protobuf message classes: an outer message holds a repeated list of nested messages,
 * and each nested message holds one optional Common plus eight repeated lists of event records.
 * Instances are immutable and are made through mutable Builders, and newBuilder turns an instance
 * back into a Builder with the same contents. Each ProtoAdapter writes the known fields in tag
 * order and then appends the unknown-field bytes unchanged. Decoding loops over tags, appends
 * repeated elements as they arrive and keeps unrecognised tags as unknown fields so they survive a
 * decode/encode round trip. Redaction goes through newBuilder, redacts nested elements with their
 * own adapters and drops the unknown fields.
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

public final class Package extends Message<Package, Package.Builder> {
  /**
   * Single shared adapter. The constructor passes it to the superclass, and the WireField
   * annotation on the outer field names it by the string "Package$SubPack#ADAPTER" for the nested
   * type.
   */
  public static final ProtoAdapter<Package> ADAPTER = new ProtoAdapter_Package();

  private static final long serialVersionUID = 0L;

  /**
   * Repeated field on tag 1. It is never null: when nothing was decoded or set it is an empty
   * list, and each occurrence of tag 1 on the wire adds one element, in wire order.
   */
  @WireField(
      tag = 1,
      adapter = "com.ctrip.ubt.protobuf.Package$SubPack#ADAPTER",
      label = WireField.Label.REPEATED
  )
  public final List<SubPack> part;

  public Package(List<SubPack> part) {
    this(part, ByteString.EMPTY);
  }

  /**
   * Internal.immutableCopyOf stores the list so the message exposes an unmodifiable list. The name
   * "part" labels the error raised for a bad argument such as a null list.
   */
  public Package(List<SubPack> part, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.part = Internal.immutableCopyOf("part", part);
  }

  @Override
  public Builder newBuilder() {
    // Internal.copyOf gives the builder a list it can add to, while this message's own list stays
    // unchanged.
    Builder builder = new Builder();
    builder.part = Internal.copyOf("part", part);
    // Unknown fields are carried over so that rebuilding without edits keeps unrecognised wire
    // data.
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    // Unknown fields take part in equality, so two messages with equal part lists but different
    // unrecognised bytes are not equal.
    if (other == this) return true;
    if (!(other instanceof Package)) return false;
    Package o = (Package) other;
    return unknownFields().equals(o.unknownFields())
        && part.equals(o.part);
  }

  @Override
  public int hashCode() {
    // The hash is cached in the inherited hashCode field, and 0 means not yet computed. For
    // example, with an unknown-fields hash of 1 and a part hash of 2 the result is 1*37+2 = 39,
    // which is stored for later calls. A real hash of 0 is simply recomputed each time.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + part.hashCode();
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    // Every present field is appended with a leading ", ", and replace(0, 2, ...) swaps the first
    // ", " for the class prefix. With an empty part the builder is empty and replace clamps its
    // end to the length, giving "Package{}".
    if (!part.isEmpty()) builder.append(", part=").append(part);
    return builder.replace(0, 2, "Package{").append('}').toString();
  }

  private static final class ProtoAdapter_Package extends ProtoAdapter<Package> {
    ProtoAdapter_Package() {
      // LENGTH_DELIMITED because a Package embedded elsewhere is written as a length-prefixed byte
      // run.
      super(FieldEncoding.LENGTH_DELIMITED, Package.class);
    }

    @Override
    public int encodedSize(Package value) {
      // Must agree byte for byte with encode. It adds tag, length prefix and body for every
      // element to the raw length of the unknown bytes, which encode writes verbatim.
      return SubPack.ADAPTER.asRepeated().encodedSizeWithTag(1, value.part)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, Package value) throws IOException {
      // Known fields go first and unknown bytes last, so re-encoded unknown data follows the tag 1
      // entries.
      SubPack.ADAPTER.asRepeated().encodeWithTag(writer, 1, value.part);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public Package decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      // The token from beginMessage must be handed to endMessage. nextTag returns -1 once this
      // message's bytes are used up, which ends the loop.
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          // Each tag 1 entry decodes one nested message and appends it, so repeated entries
          // accumulate rather than replace each other.
          case 1: builder.part.add(SubPack.ADAPTER.decode(reader)); break;
          default: {
            // For an unrecognised tag the wire type is peeked first, so the matching raw adapter
            // consumes exactly that field's bytes. The value is then kept as an unknown field and
            // written back on encode.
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
    public Package redact(Package value) {
      Builder builder = value.newBuilder();
      // builder.part came from copyOf, so redactElements can put the redacted form of each element
      // back in place.
      Internal.redactElements(builder.part, SubPack.ADAPTER);
      // Unknown fields are dropped because their contents cannot be inspected for sensitive data.
      builder.clearUnknownFields();
      return builder.build();
    }
  }

  public static final class Builder extends Message.Builder<Package, Builder> {
    /**
     * Public and mutable so decode can append to it directly. It starts as an empty list, so a
     * Builder with no calls builds a message with no parts.
     */
    public List<SubPack> part;

    public Builder() {
      part = Internal.newMutableList();
    }

    public Builder part(List<SubPack> part) {
      // Rejects a null list or a null element before storing it. The caller's list object itself
      // is held until build, so changes made to it before build() still show up.
      Internal.checkElementsNotNull(part);
      this.part = part;
      return this;
    }

    @Override
    public Package build() {
      // The constructor makes the unmodifiable list, so the builder can be reused after build
      // without affecting the built message.
      return new Package(part, super.buildUnknownFields());
    }
  }

  public static final class SubPack extends Message<SubPack, SubPack.Builder> {
    public static final ProtoAdapter<SubPack> ADAPTER = new ProtoAdapter_SubPack();

    private static final long serialVersionUID = 0L;

    /**
     * Singular optional field; it is null when absent. While decoding, a repeated tag 1 keeps only
     * the last decoded Common.
     */
    @WireField(
        tag = 1,
        adapter = "com.ctrip.ubt.protobuf.Common#ADAPTER"
    )
    public final Common common;

    @WireField(
        tag = 2,
        adapter = "com.ctrip.ubt.protobuf.PageView#ADAPTER",
        label = WireField.Label.REPEATED
    )
    public final List<PageView> pv;

    @WireField(
        tag = 3,
        adapter = "com.ctrip.ubt.protobuf.Monitor#ADAPTER",
        label = WireField.Label.REPEATED
    )
    public final List<Monitor> monitor;

    @WireField(
        tag = 4,
        adapter = "com.ctrip.ubt.protobuf.UserTrace#ADAPTER",
        label = WireField.Label.REPEATED
    )
    public final List<UserTrace> trace;

    @WireField(
        tag = 5,
        adapter = "com.ctrip.ubt.protobuf.UserMetric#ADAPTER",
        label = WireField.Label.REPEATED
    )
    public final List<UserMetric> metric;

    @WireField(
        tag = 6,
        adapter = "com.ctrip.ubt.protobuf.UserAction#ADAPTER",
        label = WireField.Label.REPEATED
    )
    public final List<UserAction> action;

    @WireField(
        tag = 7,
        adapter = "com.ctrip.ubt.protobuf.Hybrid#ADAPTER",
        label = WireField.Label.REPEATED
    )
    public final List<Hybrid> hybrid;

    @WireField(
        tag = 8,
        adapter = "com.ctrip.ubt.protobuf.Malfunction#ADAPTER",
        label = WireField.Label.REPEATED
    )
    public final List<Malfunction> malfunction;

    /**
     * Uses the same record type and adapter as trace, but tag 9 keeps these elements in their own
     * list, apart from tag 4.
     */
    @WireField(
        tag = 9,
        adapter = "com.ctrip.ubt.protobuf.UserTrace#ADAPTER",
        label = WireField.Label.REPEATED
    )
    public final List<UserTrace> privateTrace;

    public SubPack(Common common, List<PageView> pv, List<Monitor> monitor, List<UserTrace> trace,
        List<UserMetric> metric, List<UserAction> action, List<Hybrid> hybrid,
        List<Malfunction> malfunction, List<UserTrace> privateTrace) {
      this(common, pv, monitor, trace, metric, action, hybrid, malfunction, privateTrace, ByteString.EMPTY);
    }

    public SubPack(Common common, List<PageView> pv, List<Monitor> monitor, List<UserTrace> trace,
        List<UserMetric> metric, List<UserAction> action, List<Hybrid> hybrid,
        List<Malfunction> malfunction, List<UserTrace> privateTrace, ByteString unknownFields) {
      super(ADAPTER, unknownFields);
      // Stored as given, so it may be null. The eight lists below each go through immutableCopyOf
      // under their own name.
      this.common = common;
      this.pv = Internal.immutableCopyOf("pv", pv);
      this.monitor = Internal.immutableCopyOf("monitor", monitor);
      this.trace = Internal.immutableCopyOf("trace", trace);
      this.metric = Internal.immutableCopyOf("metric", metric);
      this.action = Internal.immutableCopyOf("action", action);
      this.hybrid = Internal.immutableCopyOf("hybrid", hybrid);
      this.malfunction = Internal.immutableCopyOf("malfunction", malfunction);
      this.privateTrace = Internal.immutableCopyOf("privateTrace", privateTrace);
    }

    @Override
    public Builder newBuilder() {
      Builder builder = new Builder();
      builder.common = common;
      builder.pv = Internal.copyOf("pv", pv);
      builder.monitor = Internal.copyOf("monitor", monitor);
      builder.trace = Internal.copyOf("trace", trace);
      builder.metric = Internal.copyOf("metric", metric);
      builder.action = Internal.copyOf("action", action);
      builder.hybrid = Internal.copyOf("hybrid", hybrid);
      builder.malfunction = Internal.copyOf("malfunction", malfunction);
      builder.privateTrace = Internal.copyOf("privateTrace", privateTrace);
      builder.addUnknownFields(unknownFields());
      return builder;
    }

    @Override
    public boolean equals(Object other) {
      if (other == this) return true;
      if (!(other instanceof SubPack)) return false;
      SubPack o = (SubPack) other;
      // Internal.equals handles a null common on either side; the lists are never null and are
      // compared directly.
      return unknownFields().equals(o.unknownFields())
          && Internal.equals(common, o.common)
          && pv.equals(o.pv)
          && monitor.equals(o.monitor)
          && trace.equals(o.trace)
          && metric.equals(o.metric)
          && action.equals(o.action)
          && hybrid.equals(o.hybrid)
          && malfunction.equals(o.malfunction)
          && privateTrace.equals(o.privateTrace);
    }

    @Override
    public int hashCode() {
      int result = hashCode;
      if (result == 0) {
        result = unknownFields().hashCode();
        // A missing common contributes 0, so a SubPack without common still hashes in a consistent
        // way.
        result = result * 37 + (common != null ? common.hashCode() : 0);
        result = result * 37 + pv.hashCode();
        result = result * 37 + monitor.hashCode();
        result = result * 37 + trace.hashCode();
        result = result * 37 + metric.hashCode();
        result = result * 37 + action.hashCode();
        result = result * 37 + hybrid.hashCode();
        result = result * 37 + malfunction.hashCode();
        result = result * 37 + privateTrace.hashCode();
        hashCode = result;
      }
      return result;
    }

    @Override
    public String toString() {
      StringBuilder builder = new StringBuilder();
      // Same ", "-prefix scheme as Package.toString: common appears only when non-null and each
      // list only when non-empty.
      if (common != null) builder.append(", common=").append(common);
      if (!pv.isEmpty()) builder.append(", pv=").append(pv);
      if (!monitor.isEmpty()) builder.append(", monitor=").append(monitor);
      if (!trace.isEmpty()) builder.append(", trace=").append(trace);
      if (!metric.isEmpty()) builder.append(", metric=").append(metric);
      if (!action.isEmpty()) builder.append(", action=").append(action);
      if (!hybrid.isEmpty()) builder.append(", hybrid=").append(hybrid);
      if (!malfunction.isEmpty()) builder.append(", malfunction=").append(malfunction);
      if (!privateTrace.isEmpty()) builder.append(", privateTrace=").append(privateTrace);
      return builder.replace(0, 2, "SubPack{").append('}').toString();
    }

    private static final class ProtoAdapter_SubPack extends ProtoAdapter<SubPack> {
      ProtoAdapter_SubPack() {
        super(FieldEncoding.LENGTH_DELIMITED, SubPack.class);
      }

      @Override
      public int encodedSize(SubPack value) {
        // The singular common adds nothing when it is null. Each repeated field adds tag, length
        // and body for every element, and the last term counts the unknown bytes that encode
        // copies out unchanged.
        return Common.ADAPTER.encodedSizeWithTag(1, value.common)
            + PageView.ADAPTER.asRepeated().encodedSizeWithTag(2, value.pv)
            + Monitor.ADAPTER.asRepeated().encodedSizeWithTag(3, value.monitor)
            + UserTrace.ADAPTER.asRepeated().encodedSizeWithTag(4, value.trace)
            + UserMetric.ADAPTER.asRepeated().encodedSizeWithTag(5, value.metric)
            + UserAction.ADAPTER.asRepeated().encodedSizeWithTag(6, value.action)
            + Hybrid.ADAPTER.asRepeated().encodedSizeWithTag(7, value.hybrid)
            + Malfunction.ADAPTER.asRepeated().encodedSizeWithTag(8, value.malfunction)
            + UserTrace.ADAPTER.asRepeated().encodedSizeWithTag(9, value.privateTrace)
            + value.unknownFields().size();
      }

      @Override
      public void encode(ProtoWriter writer, SubPack value) throws IOException {
        // A null common is skipped; the lists are then written in tag order 2 to 9.
        Common.ADAPTER.encodeWithTag(writer, 1, value.common);
        PageView.ADAPTER.asRepeated().encodeWithTag(writer, 2, value.pv);
        Monitor.ADAPTER.asRepeated().encodeWithTag(writer, 3, value.monitor);
        UserTrace.ADAPTER.asRepeated().encodeWithTag(writer, 4, value.trace);
        UserMetric.ADAPTER.asRepeated().encodeWithTag(writer, 5, value.metric);
        UserAction.ADAPTER.asRepeated().encodeWithTag(writer, 6, value.action);
        Hybrid.ADAPTER.asRepeated().encodeWithTag(writer, 7, value.hybrid);
        Malfunction.ADAPTER.asRepeated().encodeWithTag(writer, 8, value.malfunction);
        UserTrace.ADAPTER.asRepeated().encodeWithTag(writer, 9, value.privateTrace);
        writer.writeBytes(value.unknownFields());
      }

      @Override
      public SubPack decode(ProtoReader reader) throws IOException {
        Builder builder = new Builder();
        long token = reader.beginMessage();
        for (int tag; (tag = reader.nextTag()) != -1;) {
          switch (tag) {
            // builder.common(...) overwrites, so if tag 1 appears twice only the second Common is
            // kept.
            case 1: builder.common(Common.ADAPTER.decode(reader)); break;
            case 2: builder.pv.add(PageView.ADAPTER.decode(reader)); break;
            case 3: builder.monitor.add(Monitor.ADAPTER.decode(reader)); break;
            case 4: builder.trace.add(UserTrace.ADAPTER.decode(reader)); break;
            case 5: builder.metric.add(UserMetric.ADAPTER.decode(reader)); break;
            case 6: builder.action.add(UserAction.ADAPTER.decode(reader)); break;
            case 7: builder.hybrid.add(Hybrid.ADAPTER.decode(reader)); break;
            case 8: builder.malfunction.add(Malfunction.ADAPTER.decode(reader)); break;
            // Tag 9 is decoded with the same adapter as tag 4 but goes into privateTrace instead
            // of trace.
            case 9: builder.privateTrace.add(UserTrace.ADAPTER.decode(reader)); break;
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
      public SubPack redact(SubPack value) {
        Builder builder = value.newBuilder();
        // common is redacted only when present, because it is optional; each list is then redacted
        // element by element in place.
        if (builder.common != null) builder.common = Common.ADAPTER.redact(builder.common);
        Internal.redactElements(builder.pv, PageView.ADAPTER);
        Internal.redactElements(builder.monitor, Monitor.ADAPTER);
        Internal.redactElements(builder.trace, UserTrace.ADAPTER);
        Internal.redactElements(builder.metric, UserMetric.ADAPTER);
        Internal.redactElements(builder.action, UserAction.ADAPTER);
        Internal.redactElements(builder.hybrid, Hybrid.ADAPTER);
        Internal.redactElements(builder.malfunction, Malfunction.ADAPTER);
        Internal.redactElements(builder.privateTrace, UserTrace.ADAPTER);
        // Drops unrecognised fields, as Package.redact does.
        builder.clearUnknownFields();
        return builder.build();
      }
    }

    public static final class Builder extends Message.Builder<SubPack, Builder> {
      public Common common;

      public List<PageView> pv;

      public List<Monitor> monitor;

      public List<UserTrace> trace;

      public List<UserMetric> metric;

      public List<UserAction> action;

      public List<Hybrid> hybrid;

      public List<Malfunction> malfunction;

      public List<UserTrace> privateTrace;

      public Builder() {
        // Every list starts empty so decode can append without null checks and a bare build()
        // gives empty lists, not nulls.
        pv = Internal.newMutableList();
        monitor = Internal.newMutableList();
        trace = Internal.newMutableList();
        metric = Internal.newMutableList();
        action = Internal.newMutableList();
        hybrid = Internal.newMutableList();
        malfunction = Internal.newMutableList();
        privateTrace = Internal.newMutableList();
      }

      /**
       * No null check, because null is the valid "absent" state for this singular field.
       */
      public Builder common(Common common) {
        this.common = common;
        return this;
      }

      public Builder pv(List<PageView> pv) {
        // Like the other list setters below, this throws on a null list or element and keeps a
        // reference to the caller's list until build.
        Internal.checkElementsNotNull(pv);
        this.pv = pv;
        return this;
      }

      public Builder monitor(List<Monitor> monitor) {
        Internal.checkElementsNotNull(monitor);
        this.monitor = monitor;
        return this;
      }

      public Builder trace(List<UserTrace> trace) {
        Internal.checkElementsNotNull(trace);
        this.trace = trace;
        return this;
      }

      public Builder metric(List<UserMetric> metric) {
        Internal.checkElementsNotNull(metric);
        this.metric = metric;
        return this;
      }

      public Builder action(List<UserAction> action) {
        Internal.checkElementsNotNull(action);
        this.action = action;
        return this;
      }

      public Builder hybrid(List<Hybrid> hybrid) {
        Internal.checkElementsNotNull(hybrid);
        this.hybrid = hybrid;
        return this;
      }

      public Builder malfunction(List<Malfunction> malfunction) {
        Internal.checkElementsNotNull(malfunction);
        this.malfunction = malfunction;
        return this;
      }

      public Builder privateTrace(List<UserTrace> privateTrace) {
        Internal.checkElementsNotNull(privateTrace);
        this.privateTrace = privateTrace;
        return this;
      }

      @Override
      public SubPack build() {
        // The unknown fields gathered by addUnknownField or addUnknownFields are turned into bytes
        // here and passed along with every field.
        return new SubPack(common, pv, monitor, trace, metric, action, hybrid, malfunction, privateTrace, super.buildUnknownFields());
      }
    }
  }
}
