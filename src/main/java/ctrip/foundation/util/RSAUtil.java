/*
 * Checks a file against a detached SHA256withRSA signature, using a public key read from assets.
 * Callers load the key with getGeneralPubKey, then pass it to RSAVerifyBySHA256 together with the
 * Base64 signature text.
 */
package ctrip.foundation.util;

import android.util.Base64;

import ctrip.foundation.FoundationContextHolder;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * 包签名校验（SHA256withRSA）
 */
public class RSAUtil {

    /**
     * 包签名公钥：assets下general_pub_key文件里Base64的X.509公钥，没有时为null，校验不通过
     */
    public static PublicKey getGeneralPubKey() throws Exception {
        // Whitespace around the key text, such as a trailing newline, is trimmed before decoding.
        String key = AssetUtil.readStringFromAsset(FoundationContextHolder.getContext(), "general_pub_key").trim();
        // An empty asset yields null, which RSAVerifyBySHA256 treats as a failed check.
        if (key.length() == 0) {
            return null;
        }
        // The Base64 text must decode to an X.509 SubjectPublicKeyInfo. Malformed input throws
        // IllegalArgumentException or InvalidKeySpecException to the caller.
        return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(key, Base64.DEFAULT)));
    }

    /**
     * 用公钥校验文件内容的Base64签名
     */
    public static boolean RSAVerifyBySHA256(File file, PublicKey publicKey, String signCode) throws Exception {
        // A missing key, an empty signature or a missing file returns false before any
        // cryptographic work.
        if (publicKey == null || StringUtil.emptyOrNull(signCode) || file == null || !file.exists()) {
            return false;
        }
        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initVerify(publicKey);
        InputStream in = new FileInputStream(file);
        try {
            byte[] buf = new byte[8192];
            int len;
            // The file is streamed into the verifier in 8 KB chunks, so large files are never held
            // in memory whole.
            while ((len = in.read(buf)) != -1) {
                signature.update(buf, 0, len);
            }
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                // ignore
            }
        }
        // verify returns false when the signature does not match, but can throw SignatureException
        // when the decoded bytes are not a well-formed signature.
        return signature.verify(Base64.decode(signCode, Base64.DEFAULT));
    }
}
