/*
 * Copies one stream into another through 2048-byte buffers, returns the number of bytes copied,
 * and closes both streams when done.
 */
package com.zalvizo.vmcare.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IOUtils {
    private IOUtils() { 
    }

    /**
     * The byte count is an int, so a copy larger than Integer.MAX_VALUE bytes wraps around to a
     * negative total.
     */
    public static int copy(InputStream input, OutputStream output)	
        throws Exception, IOException {
           
        // BUFFER_SIZE is a compile-time constant, so using it before its declaration is valid.
        byte[] buffer = new byte[BUFFER_SIZE];
        int count = 0;
            
        BufferedInputStream in = new BufferedInputStream(input, BUFFER_SIZE);
        BufferedOutputStream out = new BufferedOutputStream(output, BUFFER_SIZE);
        try {
            int n = 0;
            while ((n = in.read(buffer, 0, BUFFER_SIZE)) != -1) {
                out.write(buffer, 0, n);
                count += n;
            }
            out.flush();
        } finally {
            try {
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                in.close();
            } catch (IOException e) {
               e.printStackTrace();
            }
        }
        return count;
    }
    /** The buffer size. */
    private static final int BUFFER_SIZE = 2048;
}
