/*
 * Hashes a password, with a fixed key string put in front of it, into a lowercase hex string, and
 * does all the work in the constructor. The constructor fetches the MessageDigest, runs
 * toHashValue and then toEncryptedString, and stores the text that getResult returns. An unknown
 * algorithm name leaves the result as an empty string.
 */
package jp.co.fenrator.smartplate.common;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 暗号化ユーティリティクラス
 */
public class EncryptionUtil {

    public MessageDigest md = null;

    private final String encKey = "ENC_KEY_PLACEHOLDER";

    // ハッシュ化文字列
    private String result;

    // アルゴリズム名
    public static final String ALGORITHM_NAME_SHA_256 = "SHA-256";
    public static final String ALGORITHM_NAME_SHA = "SHA";

    /**
     * コンストラクタ
     */
    public EncryptionUtil(String algorithm,String password) {
        try {
            md = MessageDigest.getInstance(algorithm);
            // The key comes first, so the digest covers key followed by password.
            password = encKey + password;
            byte[] hashSource = toHashValue(password);
            result = toEncryptedString(hashSource);
        } catch (NoSuchAlgorithmException e) {
            result = "";
            e.printStackTrace();
        }
    }

    /**
     * 暗号化された文字列を返します
     * @return 暗号化された文字列
     */
    public String getResult() {
        return result;
    }

    /**
     * 受け取った文字列をハッシュ化したbyte配列に変換します
     * @param hashSource ハッシュ化元となる文字列
     * @return ハッシュ化されたbyte配列
     */
    public byte[] toHashValue(String hashSource) {
        // getBytes uses the platform default charset, so non-ASCII passwords hash according to it;
        // digest() also resets md for any later call.
        md.update(hashSource.getBytes());
        byte[] retByte =  md.digest();
        return retByte;
    }
    /**
     * 受け取ったbyte配列を暗号化された文字列に変換します
     * @param hashedByte ハッシュ化されたbyte配列
     * @return 暗号化されたString
     */
    public String toEncryptedString(byte[] hashedByte) {
        StringBuilder shaHashKey = new StringBuilder();
        for(byte c : hashedByte) {
            // %02x pads each byte to two hex digits, so a 32-byte SHA-256 digest becomes 64
            // characters and byte 0x0a becomes "0a".
            shaHashKey.append(String.format("%02x", c));
        }
        return shaHashKey.toString();
    }
}
