package ctrip.android.view.h5v2.plugin;

/**
 * The analytics plugin the container registers: the page's UBT calls (page, trace, metric, code,
 * error and dev-trace logs) are those of the log plugin, under its bridge name.
 */
public class H5UBTPlugin extends H5LogPlugin {
}
