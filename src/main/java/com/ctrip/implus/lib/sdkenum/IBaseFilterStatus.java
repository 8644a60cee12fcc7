package com.ctrip.implus.lib.sdkenum;

/**
 * 用于筛选条件的接口，包括坐席状态等
 */
public interface IBaseFilterStatus {
}
