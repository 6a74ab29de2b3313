/*
 * Runs a console demo that prints a greeting, a decoded Base64 constant and a Base64-encoded
 * string, then round-trips a text through the shared Cifrado.
 */
package net.zalralix.util;

import java.nio.charset.StandardCharsets;

import org.apache.commons.codec.binary.Base64;

public class App {
    public static void main(String[] args) {
        System.out.println( "Hello World!" );
        final String initVector = "KEY_PLACEHOLDER2";
        final byte[] bytes = Base64.decodeBase64("UmljYXJkb1JvZHJpZ3Vleg==".getBytes(StandardCharsets.UTF_8));
        System.out.println(new String(bytes));
        final Cifrado crypt = Cifrado.getInstance();
        System.out.println(new String(Base64.encodeBase64(initVector.getBytes(StandardCharsets.UTF_8))));
        final String crypted = crypt.encrypt("Hello World");
        System.out.println(crypted);
        // Should print Hello World again, since both ciphers share the same key and IV.
        System.out.println(crypt.decrypt(crypted));
        System.out.println(crypt.hash("Hello World"));
    }
}
