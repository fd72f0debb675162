/*
 * A new IV is drawn on each call, so equal inputs encrypt to different outputs. decrypt reverses
 * that layout by reading the first 16 decoded bytes as the IV. Encrypt and decrypt must be given
 * the same key string, because secretKey hashes it the same way each time.
 */
package com.galravex.lib.util

import android.util.Base64
import java.security.MessageDigest
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/** AES/CBC，密钥取 key 的 SHA-256 前 16 字节，输出 Base64(iv + 密文) */
object EncryptUtils {
    private const val TRANSFORMATION = "AES/CBC/PKCS5Padding"
    private const val IV_SIZE = 16

    fun encrypt(key: String, data: String): String {
        val iv = ByteArray(IV_SIZE).also { SecureRandom().nextBytes(it) }
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.ENCRYPT_MODE, secretKey(key), IvParameterSpec(iv))
        val out = iv + cipher.doFinal(data.toByteArray(Charsets.UTF_8))
        return Base64.encodeToString(out, Base64.NO_WRAP)
    }

    /** 解密失败时抛出异常 */
    fun decrypt(key: String, data: String): String {
        // Trimming lets input with surrounding whitespace or a trailing newline still decode. Data
        // shorter than 16 bytes fails when the IV is built.
        val bytes = Base64.decode(data.trim(), Base64.NO_WRAP)
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.DECRYPT_MODE, secretKey(key), IvParameterSpec(bytes, 0, IV_SIZE))
        return String(cipher.doFinal(bytes, IV_SIZE, bytes.size - IV_SIZE), Charsets.UTF_8)
    }

    private fun secretKey(key: String): SecretKeySpec {
        val hash = MessageDigest.getInstance("SHA-256").digest(key.toByteArray(Charsets.UTF_8))
        return SecretKeySpec(hash.copyOf(16), "AES")
    }
}
