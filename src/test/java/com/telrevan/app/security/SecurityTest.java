/*
 * Checks Security.verifyPurchase with a new 2048-bit RSA key pair per test. sign makes a Base64
 * SHA1withRSA signature of the UTF-8 purchase JSON, and the public key is passed as Base64 of
 * getEncoded, the X.509 encoding Java gives RSA public keys. The tests expect a good signature to
 * pass and changed data, another signer or empty, non-Base64 or non-key input to fail.
 */
package com.telrevan.app.security;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.telrevan.app.AppTest;

import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.Base64;

/**
 * The purchase check the subscription screens rest on, with a key pair made here (no key is shipped).
 */
public class SecurityTest extends AppTest {

    private static final String PURCHASE = "{\"orderId\":\"GPA.1\",\"productId\":\"com.telrevan.app.monthly\",\"purchaseState\":0}";

    private static KeyPair keyPair() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        return generator.generateKeyPair();
    }

    private static String sign(PrivateKey key, String data) throws Exception {
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(key);
        signer.update(data.getBytes(StandardCharsets.UTF_8));
        return Base64.getEncoder().encodeToString(signer.sign());
    }

    @Test
    public void goodSignatureVerifiesTamperedDataOrOtherSignerDoesNot() throws Exception {
        KeyPair store = keyPair();
        String publicKey = Base64.getEncoder().encodeToString(store.getPublic().getEncoded());
        String signature = sign(store.getPrivate(), PURCHASE);

        assertTrue(Security.verifyPurchase(publicKey, PURCHASE, signature));
        // Changing "monthly" to "yearly" changes the signed bytes, so the same signature no longer
        // matches.
        assertFalse(Security.verifyPurchase(publicKey, PURCHASE.replace("monthly", "yearly"), signature));
        // The signature comes from a second, unrelated key pair, so it cannot verify against the
        // first public key.
        assertFalse(Security.verifyPurchase(publicKey, PURCHASE, sign(keyPair().getPrivate(), PURCHASE)));
    }

    @Test
    public void emptyOrMalformedInputIsRefused() throws Exception {
        KeyPair store = keyPair();
        String publicKey = Base64.getEncoder().encodeToString(store.getPublic().getEncoded());
        String signature = sign(store.getPrivate(), PURCHASE);

        assertFalse(Security.verifyPurchase("", PURCHASE, signature));
        assertFalse(Security.verifyPurchase(publicKey, PURCHASE, ""));
        assertFalse(Security.verifyPurchase(publicKey, PURCHASE, "not base64 at all!"));
        // Valid Base64 that decodes to bytes that are no key is expected to throw IOException
        // rather than return false.
        assertThrows(java.io.IOException.class, () -> Security.verifyPurchase(
                Base64.getEncoder().encodeToString("not a key".getBytes(StandardCharsets.UTF_8)), PURCHASE, signature));
    }
}
