/*
 * Empty FileProvider subclass that gives the app its own provider class.
 */
package com.ctrip.implus.kit.utils;

import androidx.core.content.FileProvider;

public class IMPlusFileProvider extends FileProvider {
}
