/*
 * Empty interface: it declares no methods, so any class may implement it.
 */
package com.ctrip.implus.kit.listener;

public interface IAudioController {
}
