/*
 * Turns an encoded string into plain text. decrypt pulls interleaved text and key pieces out of
 * the input and joins each kind in order. decryptAes then Base64-decodes the joined text and
 * decrypts it with AES in CBC mode, using the joined key. Both methods return an empty string
 * instead of throwing.
 */
package com.braralor.marketyard.utils;

import android.util.Base64;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class StringCipher {

    /**
     * Splits the input into interleaved text and key chunks, joins each kind and
     * decrypts the joined text with the joined key.
     *
     * @param base64Data encoded input.
     * @return decrypted text string, or an empty string on failure.
     */
    public static String decrypt(String base64Data) {
        try {
            // Null or blank input skips parsing and returns an empty string.
            if (base64Data!= null && base64Data.trim().length()!=0) {
                int i = 0;
                int text_size_length = 0, text_size_start = 0, text_start = 0;
                int key_size_length = 0, key_size_start = 0, key_start = 0;

                ArrayList<String> dataList = new ArrayList<>();
                ArrayList<String> keyList = new ArrayList<>();

                // Each chunk: digit count + text length, digit count + key length, text, key
                while (i < base64Data.length()) {
                    // The first digit tells how many digits the length has. For "1513ABCDExyz":
                    // digit 1, then text length "5"; digit 1, then key length "3". The text is
                    // "ABCDE" (indexes 4 to 8) and the key is "xyz" (9 to 11). key_start becomes
                    // 12, the input length, so the loop ends.
                    text_size_length = CommonUtils.parseStringToInt(base64Data.charAt(i) + "");
                    text_size_start = i + text_size_length + 1;
                    text_size_length = CommonUtils.parseStringToInt(base64Data.substring(i + 1, text_size_start));
                    // A chunk that ends at its size prefix adds nothing.
                    if (text_size_start >= base64Data.length()) {
                        break;
                    }

                    key_size_length = CommonUtils.parseStringToInt(base64Data.charAt(text_size_start) + "");
                    key_size_start = text_size_start + key_size_length + 1;
                    key_size_length = CommonUtils.parseStringToInt(base64Data.substring(text_size_start + 1, key_size_start));
                    if (key_size_start >= base64Data.length()) {
                        break;
                    }

                    // store Text
                    text_start = key_size_start + text_size_length;
                    // Lengths that run past the end make substring throw; the outer catch turns
                    // that into an empty result.
                    String text = base64Data.substring(key_size_start, text_start);
                    dataList.add(text);
                    // Input that ends right after a text piece keeps that text with no matching
                    // key piece.
                    if (text_start >= base64Data.length()) break;

                    // store Key
                    key_start = text_start + key_size_length;
                    String key = base64Data.substring(text_start, key_start);
                    keyList.add(key);
                    if (key_start >= base64Data.length()) break;

                    i = key_start;
                }

                String dataString = "";
                for (int e = 0; e < dataList.size(); e++) {
                    dataString += dataList.get(e);
                }

                String keyString = "";
                for (int e = 0; e < keyList.size(); e++) {
                    keyString += keyList.get(e);
                }

                // All text pieces form the ciphertext and all key pieces form the key, in input
                // order.
                return StringCipher.decryptAes(keyString, dataString);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    private static String decryptAes(String key, String input) {
        try {
            // The IV is a new 16-byte array, so every call decrypts with the same IV.
            byte[] ivBytes = new byte[16];
            byte[] data = input.getBytes();

            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            // Key bytes come from the platform default charset. Their count must be a valid AES
            // key length such as 16 or 32, or init throws and an empty string is returned.
            SecretKeySpec secretKeySpec = new SecretKeySpec(key.getBytes(), "AES");
            IvParameterSpec ivParameterSpec = new IvParameterSpec(ivBytes);
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, ivParameterSpec);

            // The joined text is itself Base64; only its decoded bytes are decrypted, and the
            // result is read back with the platform default charset.
            byte[] originalData = cipher.doFinal(Base64.decode(data, Base64.DEFAULT));

            return new String(originalData);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }
}
