package com.midevex.cricketlock;

import android.util.Base64;
import android.util.Log;

import java.io.UnsupportedEncodingException;

public class XorCipher {

    private String encodeToBase64(String input){
        String outputString = "";
        try {
            byte[] output = input.getBytes("UTF-8");
           outputString = Base64.encodeToString(output, Base64.URL_SAFE);
        }
        catch(UnsupportedEncodingException ex)
        {
            Log.d("encodeToBase64", ex.toString());
        }
        return outputString;
    }
    public static String xorEncrypt(String text, String key) {

        XorCipher x = new XorCipher();

        byte[] ciphertext = x.xor(text.getBytes(), key.getBytes());
        String returnObject = "";

        try {
            returnObject = new String(ciphertext, "UTF-8");

        } catch (UnsupportedEncodingException ex) {

            Log.d("Xor", ex.toString());

        }
        return x.encodeToBase64(returnObject);
    }

    private byte[] xor(byte[] text, byte[] key) {
        byte[] result = new byte[text.length];
        for (int i = 0; i < text.length; i++) {
            result[i] = (byte)(text[i] ^ key[i % key.length]); //XOR
        }
        return result;
    }

}
