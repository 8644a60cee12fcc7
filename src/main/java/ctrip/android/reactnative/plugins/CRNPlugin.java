package ctrip.android.reactnative.plugins;

/**
 * A native plug-in that JS reaches through CRNNativeCall. CRNPluginManager registers each
 * public method annotated with {@link CRNPluginMethod} under "pluginName/function".
 */
public interface CRNPlugin {

    /**
     * @return the name JS uses to address this plug-in
     */
    String getPluginName();
}
