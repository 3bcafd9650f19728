package com.renvevan.vnfs.reconstruction.util;

import java.io.ByteArrayOutputStream;
import java.util.zip.Inflater;

/**
 * This class provides methods to decompress compressed byte arrays
 * 
 */
public class DeCompressor {
    
    /**
     * Decompresses the byte array using FLATE 
     * @param data  byte array to be decompressed
     * @param baos ByteArrayOutputStream to which decompressed data will be written
     * @return boolean false if a preset dictionary is needed, true otherwise
     */
    public static boolean decodeFlate(byte[] data, ByteArrayOutputStream baos) {

        // Input must carry a zlib header, since nowrap is false.
        Inflater inf = new Inflater(false);
        inf.setInput(data);
        byte[] decomp = new byte[1024];
        int read = 0;
        try {
            while (!inf.finished()){
                read = inf.inflate(decomp);
                if(read<=0){
                    // No output without a dictionary request, as with truncated input, still
                    // returns true with the partial output.
                    if (inf.needsDictionary()) {
                        return false;
                    }
                    return true;
                }
                baos.write(decomp, 0, read);
            }
            return true;
        }catch (Exception dfe) {
            dfe.printStackTrace();
        } finally {
            inf.end();
        }
        return true;
    }
}
