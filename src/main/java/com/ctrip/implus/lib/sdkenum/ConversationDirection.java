/*
 * Conversation directions, each pairing an int code from 1 to 8 with a string equal to its
 * constant name. Lookups from either form share C2B as their fallback.
 */
package com.ctrip.implus.lib.sdkenum;

/**
 * ConversationDirection
 */

public enum ConversationDirection {

  B2C(1, "B2C"),
  C2B(2, "C2B"),
  O2C(3, "O2C"),
  C2O(4, "C2O"),
  B2O(5, "B2O"),
  O2B(6, "O2B"),
  B2B(7, "B2B"),
  B2MC(8, "B2MC");

  int _type;
  String _value;


  ConversationDirection(int type, String value) {
    this._type = type;
    this._value = value;
  }

  public int getType() {
    return _type;
  }

  public String getValue() {
    return _value;
  }

  /**
   * Codes outside 1 to 8, for example 0 or 9, return C2B, so an unknown code cannot be told apart
   * from a real C2B.
   */
  public static ConversationDirection fromType(int tmp) {
    switch (tmp) {
      case 1:
        return B2C;
      case 2:
        return C2B;
      case 3:
        return O2C;
      case 4:
        return C2O;
      case 5:
        return B2O;
      case 6:
        return O2B;
      case 7:
        return B2B;
      case 8:
        return B2MC;
    }
    return C2B;
  }

  /**
   * Comparison ignores case, so "b2mc" returns B2MC. Null or unmatched text returns C2B, because
   * equalsIgnoreCase(null) is false on every branch.
   */
  public static ConversationDirection fromValue(String tmp) {
    if ("B2C".equalsIgnoreCase(tmp)) {
      return B2C;
    } else if ("C2B".equalsIgnoreCase(tmp)) {
      return C2B;
    } else if ("O2C".equalsIgnoreCase(tmp)) {
      return O2C;
    } else if ("C2O".equalsIgnoreCase(tmp)) {
      return C2O;
    } else if ("B2O".equalsIgnoreCase(tmp)) {
      return B2O;
    } else if ("O2B".equalsIgnoreCase(tmp)) {
      return O2B;
    }else if ("B2B".equalsIgnoreCase(tmp)) {
      return B2B;
    }else if ("B2MC".equalsIgnoreCase(tmp)) {
      return B2MC;
    }
    return C2B;
  }
}
