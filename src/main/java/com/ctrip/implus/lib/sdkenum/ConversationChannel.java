/*
 * Message channel sources with int codes 1 to 3 and a lookup from the code.
 */
package com.ctrip.implus.lib.sdkenum;

/**
 * 消息渠道来源枚举
 */

public enum ConversationChannel {
  /*
  rong cloud
   */
  RONG_CLOUD(1),
  SOCIAL(2),
  CTRIP_IM(3);

  final int nativeInt;

  /*
  num value
   */
  ConversationChannel(int tmpNativeInt) {
    nativeInt = tmpNativeInt;
  }

  public int getValue() {
    return nativeInt;
  }

  /**
   * Any unknown code falls back to CTRIP_IM, so for example fromValue(0) returns CTRIP_IM.
   */
  public static ConversationChannel fromValue(int tmp) {
    switch (tmp) {
      case 1:
        return RONG_CLOUD;
      case 2:
        return SOCIAL;
      case 3:
        return CTRIP_IM;
    }

    return CTRIP_IM;
  }
}
