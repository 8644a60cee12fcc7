/*
 * Builds LaunchData from an AbilityInfo. It keeps the info itself, copies its bundle name, and
 * derives a class name from the package name and the ability type.
 */
package app.shell;

/**
 * launch data factory
 */
public class LaunchDataFactory {
    /**
     * from ability info to launch data
     *
     * @param abilityInfo ability info
     * @return launch data
     */
    public static LaunchData fromAbilityInfo(AbilityInfo abilityInfo) {
        // A null info or package name yields null, which StartAbilityTask treats as nothing to
        // launch.
        if (abilityInfo == null || abilityInfo.packageName == null) {
            return null;
        }

        String className = null;
        LaunchData res = new LaunchData();
        res.abilityInfo = abilityInfo;
        switch (abilityInfo.type) {
            case PAGE:
                // The suffix is appended with no separator, so package name a.b gives
                // a.bShellActivity.
                className = abilityInfo.packageName.concat("ShellActivity");
                break;
            case SERVICE:
                className = abilityInfo.packageName.concat("ShellService");
                break;
            case PROVIDER:
                className = abilityInfo.packageName.concat("ShellProvider");
                break;
            // UNKNOWN and WEB match no case, so className stays null.
            default:
                break;
        }
        // The type field of the result is not set here and stays UNKNOWN.
        res.bundleName = abilityInfo.bundleName;
        res.className = className;
        return res;
    }
}
