/*
 * A plain holder with public, mutable fields and no behaviour of its own.
 */
package ctrip.foundation.filestorage.bean;

/**
 * 超过阈值的文件或目录：显示路径、实际路径、大小和类型
 */
public class WarningPathInfo {
    public String path;
    public String parentPath;
    public String trulyPath;
    public String trulyParentPath;
    public long size;
    public String fileType;
}
