/*
 * Prepares the working directory for running the tool and offers small static file helpers that
 * share no state. generateScriptFiles opens permissions on ./bin under Linux or Unix. It then
 * writes launcher scripts and a Python interpreter path file, each only when absent, so edited
 * copies survive later runs. readAllText and readAllLines load text with the platform default
 * charset, and flushFolder deletes a directory tree bottom-up.
 */
package com.renvevan.vnfs.reconstruction.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

public class FileIO {
    public static void generateScriptFiles() throws  Exception {
        //if operating system is linux / unix ..set permision open
        if(System.getProperty("os.name").toLowerCase().contains("linux") ||
                System.getProperty("os.name").toLowerCase().contains("unix")
                ){
            // listFiles gives null when ./bin is missing or is not a directory, and in that case
            // chmod is skipped.
            File[] bins = new File("./bin").listFiles();
            if (bins != null) {
                // One command covers all entries, e.g. two files give {chmod, 777, ./bin/a,
                // ./bin/b}.
                String[] cmd = new String[bins.length + 2];
                cmd[0] = "chmod";
                cmd[1] = "777";
                for (int i = 0; i < bins.length; i++) {
                    cmd[i + 2] = bins[i].getPath();
                }
                // exec does not wait for chmod to finish or check its exit code.
                Runtime.getRuntime().exec(cmd);
            }
        }

        {
            File file = new File("lic.bat");
            if (!file.exists()) {
                FileWriter fw = new FileWriter(file);

                fw.write("java -cp Reconstructor.jar com.renvevan.vnfs.reconstruction.test.LicTest");
                fw.close();
            }
        }

        {
            File file = new File("lic.sh");
            if (!file.exists()) {
                FileWriter fw = new FileWriter(file);

                fw.write("#!/bin/bash\njava -cp Reconstructor.jar com.renvevan.vnfs.reconstruction.test.LicTest");
                fw.close();
            }
        }

        {
            File file = new File("recon.bat");
            if (!file.exists()) {
                FileWriter fw = new FileWriter(file);
                fw.write("java -Dfile.encoding=utf8 -jar Reconstructor.jar");
                fw.close();
            }
        }

        {
            File file = new File("recon.sh");
            if (!file.exists()) {
                FileWriter fw = new FileWriter(file);

                fw.write("#!/bin/bash\njava -Dfile.encoding=utf8 -jar Reconstructor.jar");
                fw.close();
            }
        }

        {
            File file = new File("foip.sh");
            if (!file.exists()) {
                FileWriter fw = new FileWriter(file);

                fw.write("#!/bin/bash\njava -cp Reconstructor.jar com.renvevan.vnfs.reconstruction.test.SIPTest $1");
                fw.close();
            }
        }

        //generate python.bin.path.txt
        {
            File file = new File("python.bin.path.txt");
            if (!file.exists()) {
                FileWriter fw = new FileWriter(file);
                if(System.getProperty("os.name").toLowerCase().contains("linux") ||
                        System.getProperty("os.name").toLowerCase().contains("unix")
                        ) {
                    fw.write("/usr/bin/python");
                }else{
                    fw.write("C:\\Python34\\python.exe");
                }
                fw.close();
            }
        }
    }

    /**
     * Appends the file to the caller's builder in chunks of up to 1024 chars. Errors are only
     * printed, so a partial read leaves its text in sb.
     */
    public static void readAllText(File file, StringBuilder sb) {
        try {
            FileReader fr = new FileReader(file);
            char data[] = new char[1024];
            int rd = 0;
            while((rd = fr.read(data) )!= -1){
                sb.append(data,0,rd);
            }
            fr.close();
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    /**
     * Unlike readAllText, failures are printed and then rethrown.
     */
    public static String[] readAllLines(String filePath) throws Exception {
        File file = new File(filePath);

        StringBuilder sb = new StringBuilder();
        {
            try {
                FileReader fr = new FileReader(file);
                BufferedReader br = new BufferedReader(fr);

                String line = null;
                while((line = br.readLine()) != null){
                    line = line.trim();
                    // Trimmed lines are joined with \r\n only so that split can cut them apart
                    // again.
                    sb.append(line).append("\r\n");
                }
                br.close();
                fr.close();
            } catch (Exception exp) {
                exp.printStackTrace();
                throw exp;
            }
        }
        // split drops trailing empty strings: lines "a", " ", "b", "" give {"a", "", "b"}, and an
        // empty file gives one empty string.
        return sb.toString().split("\r\n");
    }

    /**
     * Children are deleted first because a directory must be empty before it can be deleted. A
     * null or missing folder is a no-op, and failed deletes are ignored.
     */
    public static void flushFolder(File targetFolder) {
        if(targetFolder == null || targetFolder.exists() == false){
            return;
        }
        File list[] = targetFolder.listFiles();
        for(File file:list){
            if(file.isDirectory()) {
                flushFolder(file);
            }else{
                file.delete();
            }
        }
        targetFolder.delete();
    }
}
