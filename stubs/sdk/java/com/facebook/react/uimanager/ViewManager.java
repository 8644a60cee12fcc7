// Stand-in for the React-Native host (no JS engine, no layout engine): makes one kind of view for
// JS and applies its @ReactProp setters.
package com.facebook.react.uimanager;

import android.view.View;

import com.facebook.react.bridge.DynamicFromMap;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.lang.reflect.Method;
import java.util.Map;

public abstract class ViewManager<T extends View, C extends ReactShadowNode> {
    public abstract String getName();

    protected abstract T createViewInstance(ThemedReactContext reactContext);

    public abstract C createShadowNodeInstance();

    public abstract Class<? extends C> getShadowNodeClass();

    public abstract void updateExtraData(T root, Object extraData);

    public T createView(ThemedReactContext reactContext) {
        return createViewInstance(reactContext);
    }

    public void updateProperties(T view, ReadableMap props) {
        setProps(this, view, props);
        onAfterUpdateTransaction(view);
    }

    protected void onAfterUpdateTransaction(T view) {
    }

    public void onDropViewInstance(T view) {
    }

    public void receiveCommand(T root, int commandId, ReadableArray args) {
    }

    public Map<String, Integer> getCommandsMap() {
        return null;
    }

    public Map<String, Object> getExportedCustomDirectEventTypeConstants() {
        return null;
    }

    /**
     * Calls the target's @ReactProp setter for each prop given: setter(view, value) on a view
     * manager, setter(value) on a shadow node (view null). A null prop gets the setter's default.
     */
    static void setProps(Object target, View view, ReadableMap props) {
        ReadableMapKeySetIterator it = props.keySetIterator();
        while (it.hasNextKey()) {
            String name = it.nextKey();
            // Every public method is scanned again for each key on each call; React Native looks
            // setters up once per class and caches them.
            for (Method m : target.getClass().getMethods()) {
                ReactProp prop = m.getAnnotation(ReactProp.class);
                if (prop == null || !prop.name().equals(name)) continue;
                Class<?>[] types = m.getParameterTypes();
                Object value = propValue(types[types.length - 1], prop, props, name);
                try {
                    if (view != null) m.invoke(target, view, value);
                    else m.invoke(target, value);
                } catch (Exception e) {
                    throw new RuntimeException("Error while updating prop " + name, e);
                }
            }
        }
    }

    private static Object propValue(Class<?> type, ReactProp prop, ReadableMap props, String name) {
        boolean isNull = props.isNull(name);
        if (type == boolean.class) return isNull ? prop.defaultBoolean() : props.getBoolean(name);
        // A null int prop becomes 0, not a per-prop default; React Native's ReactProp has
        // defaultInt, which this annotation lacks.
        if (type == int.class) return isNull ? 0 : props.getInt(name);
        if (type == float.class) return isNull ? prop.defaultFloat() : (float) props.getDouble(name);
        // A null double likewise becomes 0 here, where React Native uses the prop's defaultDouble.
        if (type == double.class) return isNull ? 0d : props.getDouble(name);
        if (isNull) return null;
        if (type == String.class) return props.getString(name);
        if (type == ReadableMap.class) return props.getMap(name);
        if (type == ReadableArray.class) return props.getArray(name);
        if (type == com.facebook.react.bridge.Dynamic.class) return DynamicFromMap.create(props, name);
        if (type == Boolean.class) return props.getBoolean(name);
        if (type == Integer.class) return props.getInt(name);
        if (type == Double.class) return props.getDouble(name);
        throw new IllegalArgumentException("Unsupported prop type " + type + " for " + name);
    }
}
