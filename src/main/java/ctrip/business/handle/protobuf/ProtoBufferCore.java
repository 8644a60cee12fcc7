/*
 * Caches one MessageAdapter per bean class and one EnumAdapter per enum class in concurrent maps,
 * creating each the first time a class is asked for. parseFrom wraps the bytes in a
 * ProtoBufferInput and lets the bean class's adapter read them. toByteArray picks the adapter by
 * the bean's runtime class. Each MessageAdapter is given this core when it is created.
 */
package ctrip.business.handle.protobuf;

import ctrip.business.CtripBusinessBean;
import ctrip.business.enumclass.IEnum;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Entry of the protobuf codec of SOTP beans; keeps one adapter per bean and enum class. */
public final class ProtoBufferCore {
    /**
     * Single shared instance, created when the class loads; GetInstance always returns it.
     */
    private static final ProtoBufferCore INSTANCE = new ProtoBufferCore();

    private final Map<Class<?>, MessageAdapter<?>> messageAdapters = new ConcurrentHashMap<>();
    private final Map<Class<?>, EnumAdapter<?>> enumAdapters = new ConcurrentHashMap<>();

    public static ProtoBufferCore GetInstance() {
        return INSTANCE;
    }

    @SuppressWarnings("unchecked")
    <M extends CtripBusinessBean> MessageAdapter<M> messageAdapter(Class<M> messageType) {
        MessageAdapter<M> adapter = (MessageAdapter<M>) messageAdapters.get(messageType);
        if (adapter == null) {
            // The new adapter receives this core, which gives it access to the same adapter
            // caches.
            adapter = new MessageAdapter<>(this, messageType);
            messageAdapters.put(messageType, adapter);
        }
        return adapter;
    }

    @SuppressWarnings("unchecked")
    <E extends IEnum> EnumAdapter<E> enumAdapter(Class<E> enumClass) {
        EnumAdapter<E> adapter = (EnumAdapter<E>) enumAdapters.get(enumClass);
        if (adapter == null) {
            adapter = new EnumAdapter<>(enumClass);
            enumAdapters.put(enumClass, adapter);
        }
        return adapter;
    }

    @SuppressWarnings("unchecked")
    public CtripBusinessBean parseFrom(byte[] bytes, Class<?> messageClass) throws IOException {
        // messageClass is cast without a check; it alone decides which adapter reads the bytes.
        return messageAdapter((Class<CtripBusinessBean>) messageClass).read(ProtoBufferInput.newInstance(bytes));
    }

    @SuppressWarnings("unchecked")
    public byte[] toByteArray(CtripBusinessBean message) {
        // Keyed by the runtime class, so a subclass gets its own adapter, not the one for the
        // variable's declared type.
        return messageAdapter((Class<CtripBusinessBean>) message.getClass()).toByteArray(message);
    }
}
