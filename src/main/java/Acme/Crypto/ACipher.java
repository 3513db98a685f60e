package Acme.Crypto;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The 8-byte key cipher behind SE. The work is done by javax.crypto (DES in 8-bit CFB mode, so
 * every byte written is encrypted at once and the length is kept).
 */
public class ACipher
{
    private static final String TRANSFORMATION = "DES/CFB8/NoPadding";

    private final byte[] m_key;

    public ACipher(byte[] a_key)
    {
        // The key is cloned, so later changes to the caller's array leave this cipher unchanged.
        m_key = (byte[])a_key.clone();
    }

    /**
     * @param a_mode Cipher.ENCRYPT_MODE or Cipher.DECRYPT_MODE
     */
    Cipher getCipher(int a_mode)
    {
        try
        {
            // A new Cipher on every call, because a Cipher holds the running state of one stream
            // and each stream needs its own.
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(a_mode, new SecretKeySpec(m_key, "DES"), new IvParameterSpec(new byte[8]));
            return cipher;
        }
        catch (GeneralSecurityException e)
        {
            // The transformation is fixed, so this only fails when the platform lacks DES or the
            // key does not fit it.
            throw new IllegalStateException(e);
        }
    }
}
