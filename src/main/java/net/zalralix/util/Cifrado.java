/*
 * Encrypts and decrypts strings with AES/CBC, using a key from the net.zalralix.util.cifrado
 * resource bundle and a fixed decoded IV, and hashes them with SHA-256. One lazily built shared
 * instance holds the ciphers and digest. Its methods log failures and return null or an empty
 * string instead of throwing. encoder and decoder add URL encoding around the cipher steps.
 */
package net.zalralix.util;

import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ResourceBundle;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.EncoderException;
import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.net.URLCodec;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class Cifrado implements Disposable {
    private static final Logger LOGGER = LogManager.getFormatterLogger(Cifrado.class);
    private static Cifrado cifrado;
    private MessageDigest digest;
    private Cipher encrypt;
    private Cipher decrypt;
    private final IvParameterSpec iv;
    private final SecretKeySpec keySpec;

    private Cifrado() {
        final byte[] bytes = Base64.decodeBase64("UmljYXJkb1JvZHJpZ3Vleg==".getBytes(StandardCharsets.UTF_8));
        // The decoded constant must be 16 bytes, the AES block size, or the init calls below fail
        // with InvalidAlgorithmParameterException.
        iv = new IvParameterSpec(bytes);
        // The key is the UTF-8 bytes of cifrado.key, so the property must encode to 16, 24 or 32
        // bytes for AES to accept it.
        final byte[] key = ResourceBundle.getBundle("net.zalralix.util.cifrado").getString("cifrado.key").getBytes(StandardCharsets.UTF_8);
        keySpec = new SecretKeySpec(key, "AES");
        try {
            this.encrypt = Cipher.getInstance("AES/CBC/PKCS5PADDING");
            // Initialized once; doFinal resets it for reuse with the same IV, so the same text
            // always encrypts to the same string.
            this.encrypt.init(Cipher.ENCRYPT_MODE, keySpec, iv);
            this.decrypt = Cipher.getInstance("AES/CBC/PKCS5PADDING");
            this.decrypt.init(Cipher.DECRYPT_MODE, keySpec, iv);
            this.digest = MessageDigest.getInstance("SHA-256");
        } catch (NullPointerException | NoSuchAlgorithmException | NoSuchPaddingException | InvalidAlgorithmParameterException | InvalidKeyException ex) {
            // If this fails the fields stay null, so encrypt and decrypt log a
            // NullPointerException and return null, and hash returns an empty string.
            LOGGER.fatal("No se puede iniciar la clase de cifrado", ex);
        }
    }

    public static synchronized Cifrado getInstance() {
        if (cifrado == null) {
            cifrado = new Cifrado();
            LOGGER.info("Cifrado cargado");
        }
        return cifrado;
    }

    public synchronized String encrypt(final String text) {
        try {
            final byte[] bytes = this.encrypt.doFinal(text.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeBase64URLSafeString(bytes);
        } catch (NullPointerException | BadPaddingException | IllegalBlockSizeException ex) {
            LOGGER.error(ex);
            return null;
        }
    }

    public synchronized String decrypt(final String encrypted) {
        try {
            // Un descifrado fallido deja el Cipher a medias: se reinicia antes de cada uso
            this.decrypt.init(Cipher.DECRYPT_MODE, keySpec, iv);
            // decodeBase64 reads both the standard and the URL-safe alphabet, so the output of
            // encrypt decodes directly.
            final byte[] original = this.decrypt.doFinal(Base64.decodeBase64(encrypted));
            return new String(original, StandardCharsets.UTF_8);
        } catch (NullPointerException | BadPaddingException | IllegalBlockSizeException | InvalidKeyException | InvalidAlgorithmParameterException ex) {
            LOGGER.error(ex);
            return null;
        }
    }

    public synchronized String hash(final String text) {
        if (this.digest != null) {
            final byte[] hash = this.digest.digest(text.getBytes(StandardCharsets.UTF_8));
            // A 32-byte SHA-256 digest becomes 44 standard Base64 characters ending in one '='.
            return new String(Base64.encodeBase64(hash));
        } else {
            return "";
        }
    }

    public String urlEncode(final String text) {
        final URLCodec codec = new URLCodec();
        try {
            return codec.encode(text);
        } catch (EncoderException ex) {
            LOGGER.error(ex);
            return "";
        }
    }

    public String urlDecode(final String text) {
        final URLCodec codec = new URLCodec();
        try {
            return codec.decode(text);
        } catch (DecoderException ex) {
            LOGGER.error(ex);
            return "";
        }
    }

    /**
     * The URL-safe alphabet is letters, digits, '-' and '_', which URLCodec leaves unchanged, so
     * on success the result equals the output of encrypt.
     */
    public String encoder(final String text) {
        return urlEncode(encrypt(text));
    }

    public String decoder(final String text) {
        return decrypt(urlDecode(text));
    }


    @Override
    public void dispose() {
        // A caller still holding this instance gets null from encrypt and decrypt afterwards,
        // since the ciphers are gone.
        this.encrypt = null;
        this.decrypt = null;
        this.digest = null;
        cifrado = null;
    }
}
