package Acme.Crypto;

import java.io.OutputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;

/**
 * Encrypts what is written to it with an ACipher.
 */
public class EncryptedOutputStream extends CipherOutputStream
{
    public EncryptedOutputStream(ACipher a_cipher, OutputStream a_out)
    {
        // Readable only through an EncryptedInputStream made from an ACipher with the same key.
        super(a_out, a_cipher.getCipher(Cipher.ENCRYPT_MODE));
    }
}
