/*
 * Encrypts a string with DES in CBC mode with PKCS5 padding, using a key and IV read from the
 * app's string resources. The ciphertext bytes go through ByteEncoder.encode and come back as a
 * String. Each call builds a new cipher and key, so no state is shared between calls. Every JCA
 * failure is passed on to the caller as a checked exception.
 */
package com.obdeto.esports.crypto;

import com.obdeto.esports.App;
import com.obdeto.esports.R;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * DES算法，提供加密功能
 */
public final class DesEncryptor {

    public static String encrypt(String data)
            throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException,
            NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {
        // 密钥与向量：设置 des_key / des_iv（res/values/settings.xml）
        String keystring = App.getContext().getString(R.string.des_key);
        String ivstring = App.getContext().getString(R.string.des_iv);

        // 初始化参数
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");

        // DESKeySpec uses the first 8 bytes of the UTF-8 key and throws InvalidKeyException if
        // there are fewer than 8.
        DESKeySpec desKeySpec = new DESKeySpec(keystring.getBytes("UTF-8"));
        SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance("DES");

        SecretKey secretKey = secretKeyFactory.generateSecret(desKeySpec);
        // The IV bytes use the platform default charset here. CBC mode needs exactly 8 IV bytes,
        // or init throws InvalidAlgorithmParameterException.
        IvParameterSpec ivParameterSpec = new IvParameterSpec(ivstring.getBytes());
        cipher.init(Cipher.ENCRYPT_MODE, secretKey, ivParameterSpec);

        // Padding rounds the output up to a multiple of 8 bytes, so a 5-byte input gives 8 bytes
        // and an 8-byte input gives 16.
        byte[] encryData = cipher.doFinal(data.getBytes("UTF-8"));
        String cryptData = new String(ByteEncoder.encode(encryData));
        return cryptData;
    }
}
