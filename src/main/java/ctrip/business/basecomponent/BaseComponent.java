/*
 * Holds one process-wide BaseComponentConfig that init sets and getConfig reads.
 */
package ctrip.business.basecomponent;

import ctrip.foundation.ProguardKeep;

import java.util.Objects;

@ProguardKeep
public class BaseComponent {

    private static BaseComponentConfig sComponentConfig;

    public static BaseComponentConfig getConfig() {
        BaseComponentConfig config = sComponentConfig;

        // Throws NullPointerException if init has not run yet or was given null.
        Objects.requireNonNull(config, "config is null");
        return config;
    }

    public static void init(BaseComponentConfig config) {
        sComponentConfig = config;
    }
}
