/*
 * Base64-encodes bytes into a single unwrapped line of ASCII bytes.
 */
package com.obdeto.esports.crypto;

import android.util.Base64;

/**
 * Base64 编码（不换行）
 */
final class ByteEncoder {

    static byte[] encode(byte[] data) {
        return Base64.encode(data, Base64.NO_WRAP);
    }
}
