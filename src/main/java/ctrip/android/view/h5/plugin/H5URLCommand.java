/*
 * Adds nothing of its own: both constructors pass their arguments, and the optional mode, straight
 * to the v2 command's constructors.
 */
package ctrip.android.view.h5.plugin;

/**
 * The bridge call arguments of the first H5 container; read the same way as the H5 v2 one.
 */
public class H5URLCommand extends ctrip.android.view.h5v2.plugin.H5URLCommand {

    public H5URLCommand(String arguments) {
        super(arguments);
    }

    public H5URLCommand(String arguments, String mode) {
        super(arguments, mode);
    }
}
