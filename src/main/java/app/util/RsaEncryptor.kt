/*
 * Encrypts bytes with an RSA public key given in X.509 encoding, using PKCS#1 v1.5 padding. The
 * input is cut into blocks of at most 117 bytes, each block is encrypted separately, and the
 * ciphertexts are concatenated in order.
 */
package app.util

import java.io.ByteArrayOutputStream
import java.security.Key
import java.security.KeyFactory
import java.security.spec.X509EncodedKeySpec
import javax.crypto.Cipher

object RsaEncryptor {
    fun encryptByPublicKey(raw: ByteArray, publicKey: ByteArray): ByteArray {
        var encodedKeySpec: X509EncodedKeySpec =
                X509EncodedKeySpec(publicKey)
        val keyFactory = KeyFactory.getInstance("RSA")
        val key: Key = keyFactory.generatePublic(encodedKeySpec)
        val cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding")
        cipher.init(Cipher.ENCRYPT_MODE, key)
        val inputSize = raw.size
        val bos = ByteArrayOutputStream()
        var offSet = 0
        var resultBytes: ByteArray?
        var i = 0
        // 单次加密的最大字节数
        val MAX_ENCRYPT_BLOCK = 117
        // For example, 300 input bytes are split into blocks of 117, 117 and 66. Empty input skips
        // the loop and returns an empty array.
        while (inputSize - offSet > 0) {
            resultBytes = if (inputSize - offSet > MAX_ENCRYPT_BLOCK) {
                cipher.doFinal(raw, offSet, MAX_ENCRYPT_BLOCK)
            } else {
                cipher.doFinal(raw, offSet, inputSize - offSet)
            }
            bos.write(resultBytes, 0, resultBytes.size)
            i++
            offSet = i * MAX_ENCRYPT_BLOCK
        }
        val encryptedData = bos.toByteArray()
        bos.close()
        return encryptedData
    }
}
