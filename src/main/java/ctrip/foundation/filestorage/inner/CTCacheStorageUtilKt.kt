/*
 * Hashes a string with MD5 and returns the digest as hex text.
 */
@file:JvmName("CTCacheStorageUtilKt")

package ctrip.foundation.filestorage.inner

import ctrip.foundation.filestorage.util.FileStorageUtil
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

/**
 * 键转MD5字符串
 */
fun String.toMd5(): String {
    return try {
        val md5 = MessageDigest.getInstance("MD5")
        md5.update(this.toByteArray())
        FileStorageUtil.bytesToHexString(md5.digest())
    } catch (e: NoSuchAlgorithmException) {
        // Without MD5, falls back to the decimal hashCode, which may be negative.
        this.hashCode().toString()
    }
}
