/*
 * Argument and null checks that throw IllegalArgumentException or NullPointerException with the
 * given message.
 */
package ctrip.business.handle.protobuf;

final class Preconditions {
  private Preconditions() {
  }

  static void checkArgument(boolean condition, String message) {
    if (!condition) {
      throw new IllegalArgumentException(message);
    }
  }

  static void checkNotNull(Object object, String message) {
    // The message is given " == null" as a suffix.
    if (object == null) throw new NullPointerException(message + " == null");
  }
}
