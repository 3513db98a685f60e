package Acme.Crypto;

import java.io.InputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;

/**
 * Decrypts what is read from it with an ACipher.
 */
public class EncryptedInputStream extends CipherInputStream
{
    public EncryptedInputStream(ACipher a_cipher, InputStream a_in)
    {
        // Each stream gets a fresh decrypting cipher, starting from the same IV.
        super(a_in, a_cipher.getCipher(Cipher.DECRYPT_MODE));
    }
}
