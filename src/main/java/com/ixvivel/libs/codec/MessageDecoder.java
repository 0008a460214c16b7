package com.ixvivel.libs.codec;

import java.nio.charset.StandardCharsets;

/**
 * Turns a push payload into its JSON text, {"type":..,"msg":"..","link":".."}.
 */
public class MessageDecoder {

    /**
     * The payload bytes are UTF-8 JSON. value is those bytes as read with the platform charset;
     * they are taken back to bytes the same way and decoded as UTF-8.
     */
    public static String decodeValue(String value) {
        return new String(value.getBytes(), StandardCharsets.UTF_8);
    }
}
