/*
 * Looks up a string by key, with a default and format parameters.
 */
package ctrip.business.basecomponent.module;

public interface ISharkModule {
    String getStringWithAppid(String key, String defaultString, Object[] params);
}
