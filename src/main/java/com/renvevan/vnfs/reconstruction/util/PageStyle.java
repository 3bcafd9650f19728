/*
 * Emits a fixed HTML head with a style block for one table and three cell IDs, either into a
 * StringBuilder or as bytes into a byte stream. The first call also records a length threshold.
 */
package com.renvevan.vnfs.reconstruction.util;

import java.io.ByteArrayOutputStream;

public class PageStyle {
    public static int minLength = 0;

    /**
     * Delegates to the StringBuilder overload and writes the result with the platform default
     * charset.
     */
    public static void writeStyles(ByteArrayOutputStream bout) {

        StringBuilder sb = new StringBuilder();
        writeStyles(sb);
        try
        {
            bout.write(sb.toString().getBytes());
        }catch (Exception exp)
        {
            exp.printStackTrace();
        }
    }

    public static void writeStyles(StringBuilder sb) {
        String formatedTableID = "t0501210174";

        try {
			            sb.append("<head>");
                        sb.append("\n<style>");
                        sb.append("table#" + formatedTableID + "{\n    border: 2px solid black;\n    border-collapse: collapse;\n    border-color: #6282a2;\n}\n");

                        sb.append("td#t05128 {\n    border: 1px solid black;\n    border-collapse: collapse;\n    border-color: #6282a2;\n    padding: 5px;}");
                        sb.append("td#t05129 {\n    border: 1px solid black;\n    border-collapse: collapse;\n    border-color: #f282a2;\n    padding: 5px;}");
                        sb.append("td#t05130 {\n    border: 1px solid black;\n    border-collapse: collapse;\n    border-color: #6282f2;\n    padding: 5px;}");

                        sb.append("</style></head>\n");

                        // Set only once. The first call stores the builder's whole length,
                        // including any earlier content, plus 30: a builder holding 10 chars
                        // before a 400-char block gives 440. Later calls keep that value.
                        if (PageStyle.minLength == 0) {
                            PageStyle.minLength = sb.length() + 30;
                        }
		} catch (Exception exp) {
			exp.printStackTrace();
		}


    }
}
