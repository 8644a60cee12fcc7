/*
 * Five life states, each carrying a public name string equal to the constant's own name.
 */
package ctrip.crn.instance;

/**
 * Where a CRN instance is in its life; {@link #name} is the text that logs report.
 */
public enum CRNInstanceState {
    None("None"),
    Loading("Loading"),
    Ready("Ready"),
    Dirty("Dirty"),
    Error("Error");

    public final String name;

    CRNInstanceState(String name) {
        this.name = name;
    }
}
