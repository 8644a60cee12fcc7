/*
 * Each constant carries a fixed lower-case name, and getName returns that name, not name(); NATIVE
 * gives "native".
 */
package ctrip.business.plugin;

/**
 * Which kind of page called a media plugin: a native screen, a hybrid (H5) page, a CRN page or a
 * Flutter page; the name is what the logs carry.
 */
public enum InvokFromPlatform {
    NATIVE("native"),
    HYBRID("hybrid"),
    CRN("crn"),
    FLUTTER("flutter");

    private final String name;

    InvokFromPlatform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
