package com.daldelin.kakuybreak.utils;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * Clase critpografica basada en objetos de seguridad de Java (JCE)
 */
public class CryptoUtils {

    /**
     * Generate MD5 Hash
     * @param texto string to generate md5 hash
     * @return hexadecimal MD5 hash, or null if MD5 is unavailable
     */
    public static String generateHash(String texto){
        String hash;

        final byte[] buffer = texto.getBytes();
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.reset();
            md.update(buffer);
            hash = toHexadecimal(md.digest());

        } catch (NoSuchAlgorithmException e) {
            hash=null;
            e.printStackTrace();
        }

        return hash;
    }

    /**
     * Convierte un digest en su representacion hexadecimal
     */
    private static String toHexadecimal(byte[] digest){
        String hash = "";
        for(byte aux : digest) {
            int b = aux & 0xff;
            if (Integer.toHexString(b).length() == 1) hash += "0";
            hash += Integer.toHexString(b);
        }
        return hash;
    }


    /**
     * Generate string from byte[]
     */
    public static String HexToString(byte[] arregloEncriptado){

        String textoEncriptado = "";

        for(int i=0;i<arregloEncriptado.length;i++){

            int aux=(int)arregloEncriptado[i]&0xff;

            if(aux<16) textoEncriptado +="0";

            textoEncriptado +=Integer.toHexString(aux);
        }


        return textoEncriptado;
    }

    public static byte[] StringToHex(String encriptado){
        byte[] enBytes = new byte[encriptado.length() / 2];
        for (int i = 0; i < enBytes.length; i++) {
            int v = Integer.parseInt(encriptado.substring(i * 2, (i * 2) + 2), 16);
            enBytes[i] = (byte)v;
        }
        return enBytes;
    }



    /**
     * Clase estatica preparado para trabajar con cifrado simetrico
     * basado en el algoritmo AES.
     */
    public static class SymmetricCrypto{
        private static final String	ALGORITMO	= "AES";
        private static final String CODIFICACION = "UTF-8";
        private static final int LONGITUD = 128;

        /**
         * Genera una clave hexadecimal de 128 bits
         * @return clave en formato hexadecimal
         * @throws NoSuchAlgorithmException
         */
        public static String	generateKey() throws Exception{

            KeyGenerator kgen = KeyGenerator.getInstance(ALGORITMO);
            kgen.init(LONGITUD);

            // Generate the secret key specs.
            SecretKey skey = kgen.generateKey();
            return HexToString(skey.getEncoded());

        }

        /**
         * Dado un textoPlano y una clave secreta este metodo genera
         * el texto cifrado mediante el algoritmo AES
         * @param key Clave de cifrado
         * @param texto Texto plano a cifrar
         * @return Texto cifrado
         * @throws NoSuchAlgorithmException
         * @throws NoSuchPaddingException
         * @throws InvalidKeyException
         * @throws IllegalBlockSizeException
         * @throws BadPaddingException
         * @throws UnsupportedEncodingException
         */

        public static String	encripta(String key, String texto) throws NoSuchAlgorithmException, NoSuchPaddingException,
                InvalidKeyException, IllegalBlockSizeException, BadPaddingException, UnsupportedEncodingException{
            byte[] raw=StringToHex(key);
            // Instantiate the cipher
            SecretKeySpec skeySpec = new SecretKeySpec(raw, ALGORITMO);
            Cipher cipher = Cipher.getInstance(ALGORITMO);
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec);

            byte[] encrypted =cipher.doFinal(texto.getBytes(CODIFICACION));
            String encriptado=HexToString(encrypted);

            return encriptado;

        }

        /**
         * Dado un texto cifrado y su clave correspondiente se genera el texto plano original
         * @param key Clave de descipción
         * @param texto Texto cifrado que se descifrara mediante AES
         * @return Texto desencrpitado
         * @throws InvalidKeyException
         * @throws IllegalBlockSizeException
         * @throws BadPaddingException
         * @throws UnsupportedEncodingException
         * @throws NoSuchAlgorithmException
         * @throws NoSuchPaddingException
         */
        public static String	desencriptar(String key, String texto) throws InvalidKeyException,
                IllegalBlockSizeException, BadPaddingException, UnsupportedEncodingException, NoSuchAlgorithmException, NoSuchPaddingException{

            byte[] raw=StringToHex(key);


            // Instantiate the cipher

            SecretKeySpec skeySpec = new SecretKeySpec(raw, ALGORITMO);
            Cipher cipher = Cipher.getInstance(ALGORITMO);
            cipher.init(Cipher.DECRYPT_MODE, skeySpec);

            byte[] original = cipher.doFinal(StringToHex(texto));
            String originalString = new String(original);

            return originalString;

        }



    }

    /**
     * Clase preparada para cifrado asimetrico basado en algoritmo RSA
     */
    public static class AsymmetricCrypto {
        private static final String ALGORITMO = "RSA";
        private static final String CODIFICACION = "UTF-8";
        private static final int LONGITUD_CLAVE = 2048;

        private static KeyPair claves;

        /**
         * Genera claves publicas y provadas de 2048 Bits
         */
        public static void	generateKey()  {
            try {
                KeyPairGenerator keyGen = KeyPairGenerator.getInstance(ALGORITMO);
                keyGen.initialize(LONGITUD_CLAVE);
                claves = keyGen.generateKeyPair();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
        }

        /**
         * Devuelve clave publica en formato RSA
         * @return Clave publica
         */
        public static PublicKey getPublic() {
        return claves.getPublic();
    }

        /**
         * Devuelve clave privada en formato RSA
         * @return Clave privada
         */
        public static PrivateKey getPrivate() {
            return claves.getPrivate();
        }

        /**
         * Convierte cadena hexadecimal en objeto de tipo PublicKey
         * @throws NoSuchAlgorithmException
         * @throws InvalidKeySpecException
         */
        public static PublicKey generatePublicKeyFromString(String key) throws NoSuchAlgorithmException, InvalidKeySpecException{
            KeySpec publicKeySpec = new X509EncodedKeySpec(StringToHex(key));
            KeyFactory keyFactory = KeyFactory.getInstance(ALGORITMO);
            PublicKey pKey = keyFactory.generatePublic(publicKeySpec);
            return pKey;
        }

        /**
         * Convierte cadena hexadecimal en objeto de tipo PrivateKey
         * @throws NoSuchAlgorithmException
         * @throws InvalidKeySpecException
         */
        public static PrivateKey generatePrivateKeyFromString(String key) throws NoSuchAlgorithmException, InvalidKeySpecException{
            KeySpec privateKeySpec = new PKCS8EncodedKeySpec(StringToHex(key));
            KeyFactory keyFactory= KeyFactory.getInstance(ALGORITMO);
            PrivateKey pKey=keyFactory.generatePrivate(privateKeySpec);

            return pKey;
        }

        /**
         * Dado un texto plano y una clave publica devuelve el texto cifrado mediante el algoritmo RSA
         * @param key Clave publica RSA para cifrar el mensaje
         * @param texto TExto plano que sera cifrado
         * @return Texto cifrado
         * @throws NoSuchPaddingException
         * @throws NoSuchAlgorithmException
         * @throws InvalidKeyException
         * @throws BadPaddingException
         * @throws IllegalBlockSizeException
         * @throws UnsupportedEncodingException
         */
        public static String	encripta(PublicKey key, String texto) throws NoSuchPaddingException, NoSuchAlgorithmException,
                InvalidKeyException, BadPaddingException, IllegalBlockSizeException, UnsupportedEncodingException{

            Cipher cifrador= Cipher.getInstance(ALGORITMO);

            cifrador.init(Cipher.ENCRYPT_MODE, key);

            byte[] encrypted = cifrador.doFinal(texto.getBytes(CODIFICACION));
            String encriptado=HexToString(encrypted);

            return encriptado;
        }

        /**
         * Dado un texto cifrado mediante algoritmo RSA y la clave privada
         * se obtiene el texto descrifrado
         * @param key Clave privada que se utilizara mediante RSA algoritmo
         * @param texto TExto cifrado que se descifrara mediante RSA algoritmo
         * @return Texto plano
         * @throws NoSuchPaddingException
         * @throws NoSuchAlgorithmException
         * @throws InvalidKeyException
         * @throws BadPaddingException
         * @throws IllegalBlockSizeException
         */
        public static String	desencripta(PrivateKey key, String texto) throws NoSuchPaddingException,
                NoSuchAlgorithmException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException{


            Cipher cifrador=	Cipher.getInstance(ALGORITMO);
            cifrador.init(Cipher.DECRYPT_MODE, key);

            byte[] original = cifrador.doFinal(StringToHex(texto));
            String originalString = new String(original);

            return originalString;

        }


    }

}
