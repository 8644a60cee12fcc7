/*
 * Maps a stream error's condition element name to an enum and back: names on the wire use hyphens,
 * and the enum constants use underscores.
 */
package ctrip.android.jivesoftware.smack.packet;

/**
 * A stream-level error sent by the server before it closes the stream.
 */
public class StreamError {

    public enum Condition {
        bad_format, conflict, connection_timeout, host_unknown, internal_server_error, not_authorized,
        policy_violation, system_shutdown, undefined_condition;

        /** The condition named by an element such as "system-shutdown". */
        public static Condition fromString(String name) {
            if (name != null) {
                // Hyphens become underscores, so "system-shutdown" matches system_shutdown. The
                // match is case-sensitive, and unknown or null names give undefined_condition.
                String key = name.replace('-', '_');
                for (Condition condition : values()) {
                    if (condition.name().equals(key)) {
                        return condition;
                    }
                }
            }
            return undefined_condition;
        }
    }

    private final Condition condition;

    public StreamError(Condition condition) {
        this.condition = condition;
    }

    public Condition getCondition() {
        return condition;
    }

    @Override
    public String toString() {
        // Reverses the mapping, so internal_server_error prints as internal-server-error.
        return condition.name().replace('_', '-');
    }
}
