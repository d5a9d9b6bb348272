/*
 * Wraps the JCA for RSA encryption, decryption, signing, signature checks and certificate checks
 * in static helpers. Key material comes from two embedded Base64 literals: a PKCS12 key store,
 * which getKeyStore loads to supply the private key and its certificate, and an X.509 certificate,
 * which getCertificate(String) parses to supply the public key. encrypt and verifySign work on the
 * public side, while decrypt, decryptMultiParts and sign work on the private side.
 * checkCertificate runs a PKIX path check of the store's certificate against anchors read from a
 * file. Ciphertexts and signatures cross the API as Base64 strings produced and read by the Base64
 * helper.
 */
package com.talnerel.wallet.util;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.CertPath;
import java.security.cert.CertPathValidator;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.PKIXCertPathValidatorResult;
import java.security.cert.PKIXParameters;
import java.security.cert.TrustAnchor;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.crypto.Cipher;

/**
 * All members are static, so every caller shares the one context field and nothing else is kept
 * between calls.
 */
public class SignatureTools {

    /**
     * encrypt, sign and verifySign each overwrite this field, so it holds the Context passed to
     * the most recent of those calls, whichever thread made it.
     */
    public static Context context;

    /**
     * The key store type passed to KeyStore.getInstance; the embedded store bytes must be in
     * PKCS12 format or load throws.
     */
    public static final String KEY_STORE = "PKCS12";
    /**
     * The certificate factory type used by getCertificate(String).
     */
    public static final String X509 = "X.509";


    public static final String JKS_PATH = "E:\\sdj.jks";
    public static final String CER_PATH = "E:\\sdj.cer";

    public static final String PASSWORD = "YOUR_KEYSTORE_PASSWORD";

    /**
     * 加密
     */
    public static String encrypt(Context ctx, String content, String cerCertificatePath) throws Exception {

        context = ctx;

        // The public key comes from the embedded certificate parsed by getCertificate(String).
        PublicKey tcsPublicKey = getPublicKey(cerCertificatePath);

        // ECB with PKCS1 padding encrypts one RSA block per doFinal. PKCS#1 v1.5 allows at most
        // the modulus length minus 11 bytes of plaintext per block, so 100-byte chunks fit any key
        // of 1024 bits (117-byte limit) or more.
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");

        cipher.init(Cipher.ENCRYPT_MODE, tcsPublicKey);


        //分段加密
        byte[] data = content.getBytes();
         // Stays null when content is empty, because the loop body never runs in that case.
         byte[] enBytes = null;
        for (int i = 0; i < data.length; i += 100) {
            // doFinal returns the cipher to its initialised state, so the same instance encrypts
            // every chunk. For example, 250 bytes give the chunks [0,100), [100,200) and
            // [200,250); the last end is clamped to data.length, and each chunk yields one
            // modulus-length ciphertext block.
            byte[] doFinal = cipher.doFinal(Arrays.copyOfRange(data, i,
                    data.length<i + 100?data.length:i + 100));

            if (enBytes == null) {
                enBytes = doFinal;
            } else {
                // Blocks are appended in chunk order, which decryptMultiParts relies on when it
                // splits the bytes back into fixed-size blocks.
                enBytes = Utils.concat(enBytes, doFinal);
            }
        }

        // The concatenated ciphertext blocks are returned as a single Base64 string.
        return Base64.byteArrayToBase64(enBytes);
    }

    /**
     * 解密
     */
    public static String decrypt(String content, String jksCertificatePath, String password) throws Exception {



        // Takes the key under the first alias of the embedded PKCS12 store; the password must open
        // that store.
        PrivateKey privateKey = getPrivateKey(jksCertificatePath, password);



        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");

        cipher.init(Cipher.DECRYPT_MODE, privateKey);

        byte[] bytes = Base64.base64ToByteArray(content);

        // The whole decoded input goes through one doFinal, so it must be exactly one RSA block.
        // Output from encrypt for content longer than 100 bytes spans several blocks and needs
        // decryptMultiParts.
        byte[] doFinal = cipher.doFinal(bytes);

        // The plaintext bytes are read as UTF-8.
        String encryptStr = new String(doFinal, "utf-8");
        return encryptStr;
    }

    public static String decryptMultiParts(String content,String jksCertificatePath, String password) throws Exception {


        PrivateKey privateKey = getPrivateKey(jksCertificatePath,password);

        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");

        cipher.init(Cipher.DECRYPT_MODE, privateKey);

        byte[] bytes = Base64.base64ToByteArray(content);

        //分段解密，每段 256 字节
        byte[] data = bytes;
        byte[] enBytes = null;
        // Each 256-byte slice is one block, which matches a 2048-bit modulus. For example, 512
        // decoded bytes become the slices [0,256) and [256,512); each is decrypted on its own and
        // the plaintexts are joined in order.
        for (int i = 0; i < data.length; i += 256) {
            byte[] content1 =  Arrays.copyOfRange(data, i,i+256);
            byte[] doFinal = cipher.doFinal(content1);

            if (enBytes == null) {
                enBytes = doFinal;
            } else {
                enBytes = Utils.concat(enBytes, doFinal);
            }
        }

        // Decoding only after every plaintext chunk is joined keeps a multi-byte UTF-8 character
        // intact when encrypt split it across two 100-byte chunks.
        String encryptStr = new String(enBytes, "utf-8");


        return encryptStr;
    }


    /**
     * Returns the private key stored under the first alias of the embedded store.
     */
    public static PrivateKey getPrivateKey(String jksCertificatePath, String password) throws Exception {

        KeyStore keyStore = getKeyStore(jksCertificatePath, password);
        Enumeration<String> enumeration = keyStore.aliases();
        String keyAlias = null;
        // Only the first alias in enumeration order is used; if the store holds several entries,
        // any later ones are never read.
        if (enumeration.hasMoreElements()) {
            keyAlias = (String) enumeration.nextElement();
        }

        // The one password both unlocks the store and recovers the key entry. If the entry is
        // protected by a different password, getKey throws UnrecoverableKeyException.
        PrivateKey privateKey = (PrivateKey) keyStore.getKey(keyAlias, password.toCharArray());
        return privateKey;
    }

    /**
     * Builds the key store from the embedded Base64 literal below and opens it with the given
     * password.
     */
    private static KeyStore getKeyStore(String jksCertificatePath, String password) throws Exception {


        String certifi =  "MIIMaQIBAzCCDCMGCSqGSIb3DQEHAaCCDBQEggwQMIIMDDCCBakGCSqGSIb3DQEHAaCCBZoEggWWMIIFkjCCBY4GCyqGSIb3DQEMCgECoIIE+jCCBPYwKAYKKoZIhvcNAQwBAzAaBBQlzgsvucP89Y1PFLWfyUedPmQQyAICBAAEggTIptMDERBoAfy7wiRtkBuDWzxbBK8ZoBbOuei0JyLeK5z+7C9ZMHfpGblsdRzz6HTM886ZNLmt3K0sQg6uzeIBdA20iLUX5PMOJY1UWmQ9A+ZLwPBzFIsTHU2psxc4YdAF4iyHdfvBGJA7uoQnp1JJIQ/Q6tjVlgavQijSpCiy8uBxGK3p4KLQum0ThxZ6oMS15Oj43avOsSZWmX2h3+55gUDiyw5aVg7F1jdWGxboek++b2TIcP4NZU+tlcTs964Kw33DugTflmlArS01JTKi3yv0RhbfcyAZsqQ0RncSTF4zIfvQXCLftOgJs6RQNi2p5MapaUtLnlqiZ2et+aylA0EV/CoFXpT16pxGbUbfoPRkl9xLKUyx8ZItS1iWgllwLnUKMhjN8qf4/U9X6SODnBcSnGiJ3k7yaCWtKXPZ6kZl4pijCxpxx1Wl8mJcuU2MSHI6m7VS/sojyY3J04gW77EA5514k6f/QB+dNyQkvT6SNGVX2xrfy/ipSNbdPiASYJnIauWVKPG1X0c7IFRjaocS3zg1T5bwt+66HHhmyv1ijPSS9FcmBDmkcnpSJ5acxmkE8emjRGEzObPP5Q3vT6ZAK5Edx9b6nrorANM641TfwqO4BO+EQU8y2+mQQO+/NOWuQkrSAFmM7z6kcCZKiVMJnMAMzKxkqgUVEdlFINCO22+V4nsfXoO0de/faJmYnNMBuJtcSzCnIwRANlKR/TMBDC9YzWhubGaS/3kWvxGcZvEdk15RI4Zlgm3+HS3PyOSDWH59tQvRF3epqyJq844q3VGNBNCmuyW90gNu+ycRUJYq8hN+0vT0POmebIi+Saq/+3aS2MHsn5ZS0pPk7nHbxaEXDCu2JZh/W5sPg0t7o8QBrW7eakyNOapMM2udLfu7MK8nj62mMNnllpbXtMaByEzmNxi9dJr8h0GMJxb7e1f+pUeopIzGZNex0VdBVeWvUHlc7bPMj7POn+y9bgCuibHkNOJfC4oo6MReAP7UvzWZeRg4ILUDFgcjcTo4hPSBs2oDXibheORqEv8BMNOy36c0jyj4xwUdgifBB7jY0Arx/mI0JmqAsOVcCwxXfJOPAJ896eh3QhYKZ/Luse/7amkpakO6j/WKYS21V1x0zF3BN0GD2kn74fsf33/FUUUQ5iNdFCfH2puGkdIUGrFr0LkqddkaAJ31F6u8KFa4qGa6KB6EQ1A+oJrACVsvkDhny+FwjO3xapfO+eRc1P/+GoExKluZIkVk69LiLGq5jsAhaAFdYcKr2RsGq7jVsYWi2FUYIX5Fo8KWCfJlzHuu5/6Si+8Xcf5nvauz47mYdMG7Wm25/IEqR+6i6vdnQ6T03zD7o8UXHnQpk4y9SMwcae+FFLgjtle7pkHaU1x7DW40Pf98jIQ0tGVXcq8WplR5FL9BFd2wSZmEQXO0QAI6hzPZj8v7f68W0garSEwCdodA6tY/y11BHq7N4jHpiWq6tK0aDmqcgKQiUDn0/WSN1ReAVZDTJDxko3Ez+iQaTiE+HH/C8XpfMwO7/RCf20tcNbS4lzblITLYVCA2g3SLMLII525bzTeKfHupJGtFef8/cdxvw5U3RqqLQpTtDEm9d1ljtl+TSqnmcAv6rpZc0yBYe6NsMYGAMFsGCSqGSIb3DQEJFDFOHkwAewBiADQAYgBlADQAMwBkAGQALQA1AGUAOQAzAC0ANAAyADMAZAAtADkANwA2ADgALQA2ADAAMABmADUAYQBiADUANgAzAGQAZQB9MCEGCSqGSIb3DQEJFTEUBBJUaW1lIDE0NzQzNDI4Nzg2NzIwggZbBgkqhkiG9w0BBwagggZMMIIGSAIBADCCBkEGCSqGSIb3DQEHATAoBgoqhkiG9w0BDAEGMBoEFPCVVLQso5D6mnX+ky+BGoN1HSy+AgIEAICCBghd4twEdLPagBkUvZAfV+fiCbWN4MK7dyMbLCJiwHlPUrBu94XXA9nOU7KKyNCxXNbCdkSiUBJtQQSjy1u4mXx94Qp34JJHrLNxSRJDNjPRw6LG2H5qTc+q9L+meJ+97riZTTfUaJLmuWxF2xQtuHSQEvFYlV6fmxk1pPWXTh3urCB9VM8FycQmpxZB8xh5aVHbBzkPSofjbuiaMp2Zc+sfim1UNqFkH2XWF4tvyfHMohjA85oItIwkwFrP62a5JlYd5Z5kgGMcUsXFs1O/GeyPKbyqc7eaijlTZqndr9rIDCu2pPE5MI9zqmKebcoe+TBSkMV03VtGJU6uNXHKYyVb+4qTRcxXo8UGa+RB536cfC41Cc/O4cLOZx1/vOj1MznvuWJy2ySvtQLj/Ca6kPHTroET5oZzOlobXvsfkYdE4iKHMWAI6luhJZag7mzfvgNoCoUiDU3R+9FahkPz+JSjqj20uD14oieg3cz2bRRiP1IKVin0/h1h4VJ1sk3BFlNo6HruTc/FbueKgR/tt8FpGbnSD5yfeZMAiiCcKVro7WoxktF/TnU0q3FG6k468G+a8pII767kAOmZhFQC+bJ3XFSZnMa1wst/IT01f7y9Mk1/j14MGuhpzCeIYIyudpYlqrVjChdMUKVrksCXdoU+zEjQuBZpcQA4nz8QYtEzqDziRiJkmD7JGP3Ohm2S0vRLCCAlGft9/3bIJXSnGGujJizJY53h1Y0P1EhPTb4QCQdavK7hoybGcyw6Var7pGpgtcDZ/+Sw0saImQVOp8EUMeF7qMZpriIA9UZ+jfcncmcfBUKrF5Sn1EqREQS3fjkyQsBJZJLhZSr5G5cxKhAGDTq7GIirASrwhCQmym2vLMu05TyV/UvxIzldy5qT0Y6Zt9UVjVMY2HbOG80kJrh60hnOwF0aB56PRLnns/beCfnMVBJrcNgcdcJzLHV9aNZJ3Gb/QYgUeDJFaLFZIPc29HdLuc9+LRr8cv+YN/APvVmGQTWNOkSn6BR9kfTo/qDth2Ax0iMq4kB8JJuBAqywmfOxKj8g8LTlz5BX7qQzxjk+VENP+sU9mIfy3whWoGPdfCD4LX3AVhKaKpjZFHLQ+yOOHed+XeZxrbfU1bRUyxjEb6Cdm7r6rFesVy3rgJIlJEZLo9C4IIoTTGHhv3V3qP7b2QS19z5J0CsaWxrmP+8G9tenbKiggCqJSOCtdBXH4GhvrtLMs2uSI+LlLBa6ISupjbo5yTGHKoy7/8cg8d39YuLxLeOd0uyU4ySocQnQMJ4HUZdzo9mRlOKcjO1ppEi942auB7GPhiEXHratQrsdidjSTw2qBy0K0L+vcGhoZpOIN9PYPlMySqh2gcs5eazXIqTOkg1zdT4xE5F7++oCGi7NE9mMR6yuvv3Y69DBtP++5M6Gw8oprunlZing4HDnnobph49LHbP1pMGZSGNyNr5nF8/OdGVMjqU0XSV7NxspdFwMS4CHAbjV3T48zoIkEM/DEUhsJYeAbE/YHT3kcJ9hfhQ2bpEiVa/DOVUe2MXzalyolxydTzT8ynvYkXwOEoVxOcT/ud0C8uoZ4s2HlSCWRiXSAz9Rx16DMk8zcY9dm0TCCC1LwkhspLMTr5Hv+BIung5A1CfYuVW6RKeeCWSq+yeDjOFvor5dGz2v1z2skZI7F4OCPbWrFqoHX4VHqSbzp3mHx2SBujfxKdMLGa9wtslQidPPxcAGivwPDqHXljivZA5bWXSyFYWPgbVyOWdBumkuAxxDuCYLliIbia6tfdAj9kDDZAuU1q4kof4vqtj7pMwaWV6gTwMp1BoOsbzFKbV8zaf+k/6SaT3Vkg7nqgFlPF7iL3cF+RKnvMjNY2aF6rVUNcJ2Qhre3E50g9QNIKTtaCIRrlJEf+a1McVENhGAoohX4rK2RLcmuUnnMkdpR4NSJ1jBKwyj3egGe6akvjecgjb8587x+TTMtmJgNa4Iz/7g2j72I+RGnZ61mzAgGHmT/YduRlKWxtelMFF9hqlIHV4zneA2OkgPWoOK74FKS16qs4VRpIr6tM3cvkflxDA9MCEwCQYFKw4DAhoFAAQUrkQNAJW0tjn57GuZdGx5ur6+NPoEFNb/PY1TQyrHb3wxnDDts0Mt83WvAgIEAA==";

        byte[] certificateBytes = android.util.Base64.decode(certifi,android.util.Base64.NO_PADDING);

        ByteArrayInputStream bain = new ByteArrayInputStream(certificateBytes);

        KeyStore keyStore = KeyStore.getInstance(KEY_STORE);

        // load checks the store's integrity with the password; a wrong password makes it throw
        // IOException.
        keyStore.load(bain, password.toCharArray());

        bain.close();

        return keyStore;
    }

    /**
     * The public key taken from the embedded certificate; encrypt uses it to encrypt, and the same
     * certificate supplies the verifying key in verifySign.
     */
    private static PublicKey getPublicKey(String cerCertificatePath) throws Exception {


        Certificate certificate = getCertificate(cerCertificatePath);
        PublicKey publicKey = certificate.getPublicKey();

        return publicKey;
    }

    /**
     * Parses the certificate held in the embedded literal below and returns it.
     */
    private static Certificate getCertificate(String cerCertificatePath) throws Exception {

        String certStr = "LS0tLS1CRUdJTiBDRVJUSUZJQ0FURS0tLS0tDQpNSUlGU1RDQ0JER2dBd0lCQWdJUVI4Sks3L25T\n" +
                "OU1wSmRlMUpqbmpKVWpBTkJna3Foa2lHOXcwQkFRVUZBREJNDQpNUXN3Q1FZRFZRUUdFd0pEVGpF\n" +
                "YU1CZ0dBMVVFQ2hNUlYyOVRhV2R1SUVOQklFeHBiV2wwWldReElUQWZCZ05WDQpCQU1UR0ZkdlUy\n" +
                "bG5iaUJEYkdGemN5QXpJRU5zYVdWdWRDQkRRVEFlRncweE5UQTNNakV3TWpVeU1UUmFGdzB4DQpO\n" +
                "akV5TWpreE5qQXdNREJhTUlIQU1Rc3dDUVlEVlFRR0V3SkRUakVTTUJBR0ExVUVDQXdKUjNWaGJt\n" +
                "ZGtiMjVuDQpNUkV3RHdZRFZRUUhEQWhUYUdWdWVtaGxiakV4TUM4R0ExVUVDZ3dvUjNWaGJtZGti\n" +
                "MjVuSUZOb1pXNW5aR2xxDQphV0VnWlMxRGIyMXRaWEpqWlNCRGJ5NHNUSFJrTGpFeE1DOEdBMVVF\n" +
                "QXd3b1IzVmhibWRrYjI1bklGTm9aVzVuDQpaR2xxYVdFZ1pTMURiMjF0WlhKalpTQkRieTRzVEhS\n" +
                "a0xqRWtNQ0lHQ1NxR1NJYjNEUUVKQVJZVllXUnRhVzVBDQpjMlJxWjNKdmRYQXVZMjl0TG1OdU1J\n" +
                "SUJJakFOQmdrcWhraUc5dzBCQVFFRkFBT0NBUThBTUlJQkNnS0NBUUVBDQozOWxwK2VSUnFicE92\n" +
                "cFlUVDE4cjQwajZRWVUrR0hWTWtwOUY5bGVrUlBRSHFDQnphWDJkZWFUVkNOTFpESUlxDQpUU2F4\n" +
                "V3djQlNIaE8yN2dXQjVlOFBWNUgvNmVFOHBtM0dzZkNaTDdUQ3AwOWpCdlY1ZHd1SnRDTkRONHhT\n" +
                "eVZ1DQowc0FpS21UUTI0R3Z3ejdhRTBSOHdRSzJlN2lTdEZGMUphMHpzYWFraTd3b3NacXdUcE9E\n" +
                "TEpkZVhNcnhGVXpmDQpraTJjcUlzaXVySS85VFNQaUhhYnlXbjNEdGhpZEJBT0FWc2lJME1QRzdC\n" +
                "b2VGUktwVEtnZ0dMaDlibHYxOUJHDQpsNkJHQjhHWVVaMXJyZ0pTblduZCtEYk1Laks3RFJHbWk2\n" +
                "SWZpdGIwZmd4cnJCSkVCMkx1dENTZkhScWhPcm5BDQpUaUVMTXVxTFQxNytDTmY1WDJ0bTVRSURB\n" +
                "UUFCbzRJQnNEQ0NBYXd3Q3dZRFZSMFBCQVFEQWdTd01CMEdBMVVkDQpKUVFXTUJRR0NDc0dBUVVG\n" +
                "QndNQ0JnZ3JCZ0VGQlFjREJEQUpCZ05WSFJNRUFqQUFNQjBHQTFVZERnUVdCQlR4DQpGaXpHOCtM\n" +
                "VWIzZWVNRWQ4WmovR0dWUms4VEFmQmdOVkhTTUVHREFXZ0JRU2JVRlNob3A4clhHclVwNHFnNzVh\n" +
                "DQpxR2dMTnpCL0JnZ3JCZ0VGQlFjQkFRUnpNSEV3TlFZSUt3WUJCUVVITUFHR0tXaDBkSEE2THk5\n" +
                "dlkzTndNUzUzDQpiM05wWjI0dVkyOXRMMk5zWVhOek15OWpiR2xsYm5RdlkyRXhNRGdHQ0NzR0FR\n" +
                "VUZCekFDaGl4b2RIUndPaTh2DQpZV2xoTVM1M2IzTnBaMjR1WTI5dEwyTnNZWE56TXk1amJHbGxi\n" +
                "blF1WTJFeExtTmxjakE1QmdOVkhSOEVNakF3DQpNQzZnTEtBcWhpaG9kSFJ3T2k4dlkzSnNjekV1\n" +
                "ZDI5emFXZHVMbU52YlM5allURXRZMnhwWlc1MExUTXVZM0pzDQpNQ0FHQTFVZEVRUVpNQmVCRldG\n" +
                "a2JXbHVRSE5rYW1keWIzVndMbU52YlM1amJqQlZCZ05WSFNBRVRqQk1NQTBHDQpDeXNHQVFRQmdw\n" +
                "dFJBUU1CTURzR0RDc0dBUVFCZ3B0UkFRTUJBREFyTUNrR0NDc0dBUVVGQndJQkZoMW9kSFJ3DQpP\n" +
                "aTh2ZDNkM0xuZHZjMmxuYmk1amIyMHZjRzlzYVdONUx6QU5CZ2txaGtpRzl3MEJBUVVGQUFPQ0FR\n" +
                "RUFjWlVKDQpGN3E1VDlUaldkQkI1aGdUZEJVVmpYS0lTTytYeXNiNktDOGl1UmFZZ2NGWll4cFAx\n" +
                "b2RzdnBqL2hRaTNVajNoDQo4MHYzR08zcU5uWE5HNmdLdW5QSmI0aVNzY09JY0graE1aMlBSK0g3\n" +
                "L2hrbnhUbzEycUx3alZZUWoyWm5Wcms0DQpmUFdtQ051bWxETE1qZC90M0k3eFR2WFUzb1c1WEtG\n" +
                "czUrTkFVVVVVS1YvbzJOaGhabm9ud1pjQW03bDN4WkJDDQo0S3pOUWVkdWtlU1YxNDBEWENZbitK\n" +
                "TlJkbEY2YXFZamFXSzNDS21GN29LSHZISXJyNzJDaVRQRFVvRm9hTVVsDQo1RzN3TzFaOFFMMXFN\n" +
                "R1ltdWhhaVZSV0g1RTZ3eXNSa083ZndHQjMyeS85RzFqT2haK0grNVExRXMrN0tPVFFnDQpGQThp\n" +
                "VzhmclJxV2NzeklEZXc9PQ0KLS0tLS1FTkQgQ0VSVElGSUNBVEUtLS0tLQ0K";

        byte[] decode = android.util.Base64.decode(certStr, android.util.Base64.DEFAULT);

        CertificateFactory cf = CertificateFactory.getInstance(X509);

        ByteArrayInputStream bin = new ByteArrayInputStream(decode);

        // The decoded bytes go to the X.509 factory, which accepts either DER or PEM-armoured
        // input.
        Certificate certificate = cf.generateCertificate(bin);

        bin.close();

        return certificate;
    }

    /**
     * Private-side counterpart of getCertificate(String): it returns the certificate stored under
     * the first alias of the embedded store, the same alias getPrivateKey reads.
     */
    private static Certificate getCertificate(String jksCertificatePath,String password) throws Exception {

        KeyStore keyStore = getKeyStore(jksCertificatePath, password);
        Enumeration<String> enumeration = keyStore.aliases();


        String alias = null;
        if (enumeration.hasMoreElements()) {
            alias = (String) enumeration.nextElement();
        }

        Certificate certificate = keyStore.getCertificate(alias);


        return certificate;
    }

    /**
     * 签名
     */
    public static String sign(Context ctx,String data, String jksCertificatePath, String password) throws Exception {

        context = ctx;

        // The certificate is read only to take its signature algorithm name; the signing key is
        // fetched separately below.
        X509Certificate certificate = (X509Certificate) getCertificate(jksCertificatePath, password);

        PrivateKey privateKey = getPrivateKey(jksCertificatePath, password);

        // The algorithm name comes from the certificate's own signature algorithm, so a signature
        // checks out only if verifySign gets the same name from its certificate.
        Signature signature = Signature.getInstance(certificate.getSigAlgName());

        signature.initSign(privateKey);

        // Both sign and verifySign hash the bytes from data.getBytes() in the platform default
        // charset, so they agree only when run with the same charset.
        signature.update(data.getBytes());

        byte[] doFinal = signature.sign();

        // The raw signature bytes are returned as Base64, the form verifySign expects in its sign
        // argument.
        return Base64.byteArrayToBase64(doFinal);
    }

    /**
     * 验签
     */
    public static boolean verifySign(Context ctx,String data, String sign, String cerCertificatePath) throws Exception {

        context = ctx;

        // Verification uses the embedded certificate from getCertificate(String), not the
        // certificate in the key store.
        X509Certificate certificate = (X509Certificate) getCertificate(cerCertificatePath);

        PublicKey publicKey = certificate.getPublicKey();

        Signature signature = Signature.getInstance(certificate.getSigAlgName());

        signature.initVerify(publicKey);

        signature.update(data.getBytes());

        // Returns false on a mismatch, but a sign string that is not valid Base64, or a malformed
        // signature, may throw instead.
        boolean verify = signature.verify(Base64.base64ToByteArray(sign));


        return verify;
    }

    /**
     * 证书是否过期
     */
    public static boolean checkDate(String cerCertificatePath) throws Exception {

        // The current time is taken once and used as the validity check date.
        Date date = new Date();

        try {
            X509Certificate certificate = (X509Certificate) getCertificate(cerCertificatePath);

            // checkValidity throws when the date falls outside notBefore..notAfter.
            certificate.checkValidity(date);
        } catch (Exception e) {
            // Every exception, whether parsing fails or the certificate has expired or is not yet
            // valid, is reported as false instead of being thrown.
            return false;
        }
        return true;
    }

    public static String base64EncString(String content) throws Exception {

        Base64 base64 = new Base64();

        // The text is encoded as explicit UTF-8 before Base64.
        byte[] bytes = content.getBytes("UTF-8");

        return new String(Base64.byteArrayToBase64(bytes));
    }

    public static String base64DecString(String content) throws Exception {

        byte[] bytes = Base64.base64ToByteArray(content);

        // The decoded bytes are read in the platform default charset, unlike base64EncString,
        // which encodes explicit UTF-8.
        return new String(bytes);
    }

    /**
     * 证书合法性校验
     */
    public static boolean checkCertificate(String cerCertificatePath,String jksCertificatePath,String password) throws Exception {


       // The path and password arguments are passed to getKeyStore. The certificate
       // checked is the one under the embedded store's first alias.
       KeyStore keyStore = getKeyStore(jksCertificatePath, password);
        Enumeration<String> enumeration = keyStore.aliases();
        String keyAlias = null;
        if (enumeration.hasMoreElements()) {
            keyAlias = (String) enumeration.nextElement();
        }

        // The first alias is taken, the same entry that getPrivateKey and the private-side
        // getCertificate read.
        Certificate tc = keyStore.getCertificate(keyAlias );
        byte[] bt = tc.getEncoded();
        byte[] message = bt;

        CertificateFactory cf = CertificateFactory.getInstance("X509");
        ByteArrayInputStream bIn = new ByteArrayInputStream(message);
        // Re-encoding and re-parsing yields an X509Certificate object from the factory that builds
        // the CertPath.
        X509Certificate c2 = (X509Certificate) cf.generateCertificate(bIn);
        List list = new ArrayList();
        list.add(c2);
        // The path holds only the leaf, so a certificate in cerCertificatePath must directly issue it to
        // serve as an anchor.
        CertPath path = cf.generateCertPath(list);


        CertPathValidator certPathValidator = CertPathValidator
                .getInstance("PKIX");

        String trustedCertStoreFile = cerCertificatePath;
        // 受信任的证书，用于判断是否由合法CA签发
        Set trustAnchors = new HashSet();
        // Unlike the other methods, this one reads an actual file at cerCertificatePath to obtain
        // the trust anchors.
        InputStream inStream = new FileInputStream(trustedCertStoreFile);

        // 从提供的 inputstream 读取一个证书的集合
        Collection c = cf.generateCertificates(inStream);
        Iterator i = c.iterator();

        while (i.hasNext()) {
            X509Certificate trustedCert = (X509Certificate) i.next();
            // Every certificate in the file becomes an anchor with no name constraints.
            trustAnchors.add(new TrustAnchor(trustedCert, null));
        }

        // PKIXParameters throws InvalidAlgorithmParameterException if the file held no
        // certificates and the anchor set is empty.
        PKIXParameters params = new PKIXParameters(trustAnchors);
        // With revocation disabled, no CRL or OCSP lookup is made, so a revoked certificate can
        // still pass.
        params.setRevocationEnabled(false);


        // validate throws CertPathValidatorException when the path fails, so a failed check leaves
        // this method as an exception rather than as false.
        PKIXCertPathValidatorResult result = (PKIXCertPathValidatorResult) certPathValidator
                .validate(path, params);
        if (result != null) {

            // After the path passes, the result also depends on the validity dates of the
            // certificate from getCertificate(cerCertificatePath), the embedded one, not the
            // file's anchors.
            boolean isDateValid = checkDate(cerCertificatePath);
            return isDateValid;

        } else {
            return false;
        }


    }

    // Moved here from ServerInterface: it decodes the embedded literals, so it stays out of the
    // build with this class.
    /**
     * 测试解密
     *
     * @param context
     * @param encryptStr
     * @return
     */
    public static String decrypt(Context context, String encryptStr, String signData) throws
            Exception {
        // base64DecString unwraps the literal once, and decryptMultiParts Base64-decodes its
        // content again, so this literal is decoded twice in total.
        String encryptData = SignatureTools.base64DecString("TjZpWGV4TzMvV2QzVElwMEpaZ1ZLZ1hieVR1UFk4Ly9WSFFkZnJ2TUd0M3pveC9rYjBNVXpIT1pKaVZCbFNaMG43N3hZODlYcTdDYVhwVEppMlQ1bGM1Z0dkaDlidk1kZXNuY1NsSkY0VXFpTkc3bktDdUdXTG13VlQvMWljdUdncm9lWEFHa2N0Q3BWMWNBM0VRdTJKYVcwTFNzSVhjWWM5K2Q0UXoxTXc4bkJ2dUF5TFE2Y1FhRytzTkhXV1RaWWsvSVYveCs5WjNMbVIwZCtKOERpb3RPZVc1c0E0cUtyUVZyVDRPUVNqUnJzRHExbXhRekV2d2daaWhkaGpjaUdJb0tZeHQ0R3lCK1YrLy9peEUxenI3ODRDVkNISHgyaVd4Nm5kV2VDZ1E1dDZoWFVWWnpTYVNRWWJ6Z0dWZWNXa284VjZjZTQ4UXVrUUhmcU9KWU85MlpDK2RIWW5sWFVuRmJBbXQxOGNuditDTWk2Z2hxRUU0Q3Bib0lhN0dOSDYrL3NYRU4xNU13bFFLZk1RN1Rua0UrbkhWWXVHaFJ2cHVJSC9naVl1REh6ZVhLWU9WNHNDanNVMjliMEZ0TFd4aWhOZVVnUm9ZRXdJUXpKTW9PMUplMWUxSnFHc0ErY2dVYlNhVHpjMng1cHpxbGsvem4wZFlQQ3NwQTVSblRRVWpxS3pFQldIaU4yS1J2Sm5wTHp3b25LWFJJR3grdFNXUGkweGV0eGFXelhYUXR5Rmhlbkp6MURXM1o0WnV4UThqSXpVdEtjZUtjNzlaUU5PeWpYMjhHZTBLQ3I5QjM4bzBtVFVYazA4N1NXSWdCMThCWjZ3WlhvMlFHYnBabmdRMS92WDc0RHlyNlZnNUZpNXBzclhXVzJJcXlmdmxpT1lWOVNxK2xKQUdubHoyREY2Mm8xSnU1Q2prQ1RCM1ZWODd6Q3NyRFhxRUpQUHhJU3c5RlVRckZZb1NuQVZrczJwc3duZTErUlhCNGpRRjlZdXdLaEdxUC9OakJpSXQ5Tys3ZVBOWEpiYUFuQUxydmVTWVpSYnNsK1Y0RFBFR3BZeE4wckx0aFh3WVlSK3Z5czNCakM0MmZRYi9qSEVkNkN2cWh4UElNVnJyMTBIdTNBSHJTbXlsbkpBT1dMckNQem1HbTFTVWtDbk9meFU2bFE4dG5WZzdkNVVmWEV5SjNGSWdQWXhicWRadVVkNC83Sk9LUjNONllCZWZBQXVGSS9HV1VFaVIxTm5Xc216anE3WGU0RDZzRUZBQUFJQXhZdmUxbnBVekZxdGVYMVBHTWJBNHR3Y0IwSklBemxOMFIvV043RFFjejhNM0ppVmo5NG1OdHhjdTc5RjBVWW1xNg==");
        String signStr = SignatureTools.base64DecString("TUh2Wms2MnE2WitDV2VBdG44NGxKakREdWozZXMvY1kzWmFVem9XbHovRWU3QUpoRkdpQXFKb3JmbnlFTTZzamRtTkM2QnA1Y0JLb2p5Ty9CSElWY1pBSlNCWE4veFNFTFlJUlFWK2lMalVPMUlPb29rZGVyc1V2Qm5Oc2E4WldKV0QyL3p0bVB1MnlFRDZGeGNCM0pEK1l6SWpETnByamduYXVHRGpGOEFDT1IvUnNjRjc1WTlwZ2s3ZzBTTkFkdWtUMUErZWxUMEFTV3diZVB4UU9YQjMzUXZQNzlKcytmeGtYeFlGU1FtNXdxM25oSmFZTU43cVNaS0lhWFEzcEpVZDF0aE05SUxjbXFZQ0gvbjJVOE54am0yTnhQSzIyS2ZmYVA0MHFoUWZsVzFlYy81ZytkbHQ0Z1h3TzZVNGFsQkpQeENUSGRRTFF0RURSQ1VZQlN3PT0=");
        // An exception from verification stops the method here, before any decryption takes place.
        SignatureTools.verifySign(context, encryptData, signStr, "");

        // The password goes to KeyStore.load for the embedded PKCS12 store; a password that does
        // not match makes loading throw.
        String decrData = SignatureTools.decryptMultiParts(encryptData, "", "123456");
        return decrData;
    }
}
