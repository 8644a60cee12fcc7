/*
 * A plain data holder with public mutable fields, set by its constructor and passed along with
 * onLocationFail; it makes no checks.
 */
package ctrip.android.location;

/**
 * Diagnostic the location SDK gives with a failed fix.
 */
public class DiagnosticMessageModel {
    public int locType;
    public int diagnosticType;
    public String diagnosticMessage;

    public DiagnosticMessageModel(int locType, int diagnosticType, String diagnosticMessage) {
        this.locType = locType;
        this.diagnosticType = diagnosticType;
        this.diagnosticMessage = diagnosticMessage;
    }
}
