/*
 * Rebuilds a pcap file from raw capture files by following a chain of frames linked across files
 * named by second. extractTo parses its string arguments and picks the output path.
 * extractPcapToPath loads the raw file for a timestamp, copies each frame into an in-memory pcap
 * through writePcapPacket, and jumps to the next frame named in its header. It loads another file
 * when the chain moves to a different array slot. savePcap writes the result when the chain ends,
 * a file is missing, or a length is out of range.
 */
package com.renvevan.vnfs.reconstruction.util;

import com.renvevan.vnfs.reconstruction.app.vnfsrecon.ConfigReader;
import com.renvevan.vnfs.reconstruction.pcap.PCAPFileWriter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class RawFileExtractor {

    /**
     * Single-letter fields are not zero-padded, so for 9:05 the hour and minute folders come out
     * as "9/5/".
     */
    private static SimpleDateFormat sdf = new SimpleDateFormat("/yyyy/M/d/H/m/");

    /**
     * Clears the builder and fills it with rawFolderPath, the date folders and
     * probeId_seconds.raw, e.g. probe 7 at 1000000 ms ends in "7_1000.raw". The folders use the
     * JVM default time zone.
     */
    private static void getRawFilePath(long timestampInMills, String probeId, StringBuilder outRawFilePath) {
        outRawFilePath.setLength(0);
        outRawFilePath.append(ConfigReader.rawFolderPath);
        outRawFilePath.append(sdf.format(new Date(timestampInMills)));
        outRawFilePath.append(probeId);
        outRawFilePath.append("_");
        outRawFilePath.append(timestampInMills / 1000);
        outRawFilePath.append(".raw");

    }

    /**
     * Writes the 24-byte file header. Only bytes 20 and 21 vary, holding linkType little-endian: 1
     * gives 01 00 and 300 gives 2C 01.
     */
    private static void preparePcapFileHeader(int linkType, ByteArrayOutputStream bout) throws Exception {
        byte[] header = new byte[24];
        header[0] = (byte) 0xD4;
        header[1] = (byte) 0xC3;
        header[2] = (byte) 0xB2;
        header[3] = (byte) 0xA1;
        header[4] = (byte) 0x02;
        header[5] = (byte) 0x00;
        header[6] = (byte) 0x04;
        header[7] = (byte) 0x00;
        header[8] = (byte) 0x00;
        header[9] = (byte) 0x00;
        header[10] = (byte) 0x00;
        header[11] = (byte) 0x00;
        header[12] = (byte) 0x00;
        header[13] = (byte) 0x00;
        header[14] = (byte) 0x00;
        header[15] = (byte) 0x00;
        header[16] = (byte) 0x7F;
        header[17] = (byte) 0x7F;
        header[18] = (byte) 0x00;
        header[19] = (byte) 0x00;
        header[20] = (byte) (linkType % 256);// LINKTYPE ETHERNET = 1
        header[21] = (byte) (linkType / 256);// LINKTYPE ETHERNET =1
        header[22] = (byte) 0x00;
        header[23] = (byte) 0x00;

        bout.write(header);
    }

    /**
     * Writes a 16-byte record header of four little-endian 32-bit fields: seconds, the sub-second
     * value, and frameLangth twice, as captured length and as original length.
     */
    private static void preparePcapFrameHeader(long timestampInSec, long us, int frameLangth, ByteArrayOutputStream bout) throws Exception {
        long ts = timestampInSec;
        byte[] header = new byte[16];
        header[0] = (byte) ((ts >> 0) & 0xff);
        header[1] = (byte) ((ts >> 8) & 0xff);
        header[2] = (byte) ((ts >> 16) & 0xff);
        header[3] = (byte) ((ts >> 24) & 0xff);

        header[4] = (byte) ((us >> 0) & 0xff);
        header[5] = (byte) ((us >> 8) & 0xff);
        header[6] = (byte) ((us >> 16) & 0xff);
        header[7] = (byte) ((us >> 24) & 0xff);

        header[8] = (byte) ((frameLangth >> 0) & 0xff);
        header[9] = (byte) ((frameLangth >> 8) & 0xff);
        header[10] = (byte) ((frameLangth >> 16) & 0xff);
        header[11] = (byte) ((frameLangth >> 24) & 0xff);

        header[12] = (byte) ((frameLangth >> 0) & 0xff);
        header[13] = (byte) ((frameLangth >> 8) & 0xff);
        header[14] = (byte) ((frameLangth >> 16) & 0xff);
        header[15] = (byte) ((frameLangth >> 24) & 0xff);

        bout.write(header);
    }

    private static void writePcapPacket(byte[] rawBuffer, int startIndex, int frameLength, int timestampInSec, int linktype, ByteArrayOutputStream bout) {
        try {
            // The file header is written only while the buffer is empty, so it appears once,
            // before the first frame. A linktype of 0 falls back to the Ethernet constant.
            if (bout.size() == 0) {
                if (linktype != 0)
                    preparePcapFileHeader(linktype, bout);
                else
                    preparePcapFileHeader(PCAPFileWriter.LINKTYPE_ETHERNET, bout);
            }
            // A frame running past the buffer throws, and the catch below prints it. That frame is
            // skipped while the caller keeps walking the chain.
            if (startIndex + frameLength > rawBuffer.length) {
                throw new IndexOutOfBoundsException("FRAME PAST END OF RAW BUFFER : " + startIndex + " + " + frameLength + " > " + rawBuffer.length);
            }
            // The sub-second field is the frame's position scaled to 0..999 of the buffer: offset
            // 250 gives 250 in a 1000-byte buffer and 125 in a 2000-byte buffer.
            preparePcapFrameHeader(timestampInSec, (long) (startIndex * 1000.0 / rawBuffer.length), frameLength, bout);
            bout.write(rawBuffer, startIndex, frameLength);

        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    /**
     * Buffer offsets count from the start of the file, including its 4-byte timestamp, because the
     * whole file is loaded into rawBuffer. Every way out of the loop calls savePcap, so the frames
     * gathered so far are always written.
     */
    private static void extractPcapToPath(int timestampInSec, int firstFrameStartIndex, int probeId, String outputPcapFilePath, int linktype) {

        StringBuilder rawFilePath = new StringBuilder();
        ByteArrayOutputStream rawBout = new ByteArrayOutputStream();

        ByteArrayOutputStream pcapBout = new ByteArrayOutputStream();

        byte[] rawBuffer = null;

        int nextArrayIndex = 0;
        int nextBufferIndex = 0;


        int currentBufferIndex = firstFrameStartIndex;
        int length = 0;

        // The slot is the second modulo rawBufferHeight, e.g. second 125 with a height of 60 gives
        // slot 5. When a frame's next array index differs from it, the chain has left this file.
        int currentArrayIndex = timestampInSec % ConfigReader.rawBufferHeight;
        boolean isOtherFile = true;
        while (true) {


            if (isOtherFile == true) {


                rawFilePath.setLength(0);
                getRawFilePath((long) timestampInSec * 1000L, "" + probeId, rawFilePath);

                rawBout.reset();

                // A return of 0 means the file is missing or gave no timestamp, and the walk ends
                // with what was gathered so far.
                int fileTimeStamp = loadFileToBout(rawFilePath, rawBout);

                if (fileTimeStamp == 0) {
                    savePcap(pcapBout, outputPcapFilePath);
                    return;
                }

                // From here on the file's own timestamp replaces the computed one, both for the
                // pcap records and for stepping to later files.
                timestampInSec = fileTimeStamp;

                rawBuffer = rawBout.toByteArray();
            }
            // The total length includes the 12-byte frame header, so 0x01 0x00 gives 256 and
            // leaves 244 payload bytes.
            length = (((rawBuffer[currentBufferIndex + 0] & 0xff)) * 256 + (rawBuffer[currentBufferIndex + 1] & 0xff));


            // A length of 32 or less, or above rawMaxFrameSize, stops the walk; the state is
            // logged below and the pcap is saved.
            if (length > ConfigReader.rawMaxFrameSize || length <= 32) {

                break;
            }

            writePcapPacket(rawBuffer,
                    currentBufferIndex + 12,
                    length - 12,
                    timestampInSec,
                    linktype,
                    pcapBout);


            // frame header: length (2 bytes), next array index (2 bytes), next buffer index (8 bytes, little endian)
            nextArrayIndex = ((rawBuffer[currentBufferIndex + 2] & 0xff) * 256 + (rawBuffer[currentBufferIndex + 3] & 0xff));

            nextBufferIndex = 0;
            nextBufferIndex = (nextBufferIndex << 8 | rawBuffer[currentBufferIndex + 4 + 7] & 0xff);
            nextBufferIndex = (nextBufferIndex << 8 | rawBuffer[currentBufferIndex + 4 + 6] & 0xff);
            nextBufferIndex = (nextBufferIndex << 8 | rawBuffer[currentBufferIndex + 4 + 5] & 0xff);
            nextBufferIndex = (nextBufferIndex << 8 | rawBuffer[currentBufferIndex + 4 + 4] & 0xff);
            nextBufferIndex = (nextBufferIndex << 8 | rawBuffer[currentBufferIndex + 4 + 3] & 0xff);
            nextBufferIndex = (nextBufferIndex << 8 | rawBuffer[currentBufferIndex + 4 + 2] & 0xff);
            nextBufferIndex = (nextBufferIndex << 8 | rawBuffer[currentBufferIndex + 4 + 1] & 0xff);
            nextBufferIndex = (nextBufferIndex << 8 | rawBuffer[currentBufferIndex + 4 + 0] & 0xff);

            System.out.println("CURRENT[AI :" + currentArrayIndex + ",BI : " + currentBufferIndex + "] NEXT[AI:" + nextArrayIndex + ",BI:" + nextBufferIndex + "]");
            //the chain ends when nextBufferIndex = 0;
            //nextArrayIndex = currentArrayIndex means the next frame is in the same file
            if (nextBufferIndex == 0 || nextArrayIndex != currentArrayIndex) {
                if (nextBufferIndex == 0) {
                    System.out.println("Writing pcap file...");
                    savePcap(pcapBout, outputPcapFilePath);
                    System.out.println("Writing pcap file...DONE!");
                    return;


                } else if (nextArrayIndex < currentArrayIndex) {
                    // The array index wrapped, so the elapsed seconds are height minus current
                    // plus next: height 60, current 58 and next 2 give 4.
                    currentArrayIndex = ConfigReader.rawBufferHeight - currentArrayIndex;
                    currentArrayIndex += nextArrayIndex;
                } else {
                    // Without a wrap the elapsed seconds are the plain difference, e.g. 10 to 12
                    // gives 2. currentArrayIndex holds this delta only until it is reset below.
                    currentArrayIndex = nextArrayIndex - currentArrayIndex;
                }

                timestampInSec = timestampInSec + currentArrayIndex;


                currentArrayIndex = nextArrayIndex;
                currentBufferIndex = nextBufferIndex;
                isOtherFile = true;

            } else {


                // Same slot: rawBuffer is kept and the walk jumps to the next offset without
                // reloading.
                currentBufferIndex = nextBufferIndex;
                isOtherFile = false;

            }
        }
        System.out.println("INVALID LENGTH :" + length + " CURRENT[AI :" + currentArrayIndex + ",BI : " + currentBufferIndex + "] NEXT[AI:" + nextArrayIndex + ",BI:" + nextBufferIndex + "]");
        System.out.println("MAX ALLOWED FRAME LENGTH : " + ConfigReader.rawMaxFrameSize + ", BUFFER HEIGHT : " + ConfigReader.rawBufferHeight);
        savePcap(pcapBout, outputPcapFilePath);

    }

    /**
     * Output goes to reconRequestFolderPath/id/id.pcap, and the folder is created if needed. A
     * non-numeric argument throws NumberFormatException, which is caught and printed, so nothing
     * is extracted.
     */
    public static void extractTo(String id, String probeID, String firstFrameStartIndex,
                                 String linkType, String timestampInSec, String unused) {
        try {

            String outputPcapFilePath = ConfigReader.reconRequestFolderPath + "/" + id;

            File folder = new File(outputPcapFilePath);
            if (folder.exists() == false) {
                folder.mkdirs();
            }

            outputPcapFilePath += "/" + id + ".pcap";

            extractPcapToPath(Integer.parseInt(timestampInSec), Integer.parseInt(firstFrameStartIndex),
                    Integer.parseInt(probeID),
                    outputPcapFilePath, Integer.parseInt(linkType));
        } catch (Exception exp) {
            exp.printStackTrace();
        }

    }

    /**
     * Loads the whole file in 1 MB reads and returns the little-endian timestamp from its first
     * four bytes, e.g. 0x10 00 00 00 gives 16. It returns 0 for a missing file, and also when the
     * first read brings four bytes or fewer.
     */
    private static int loadFileToBout(StringBuilder rawFilePath, ByteArrayOutputStream rawBout) {
        File file = new File(rawFilePath.toString());
        if (file.exists() == false) {
            System.out.println("***ERROR : RAW FILE DOES NOT EXISTS : " + rawFilePath);
            return 0;
        } else {
            System.out.println("RAW FILE FOUND : " + rawFilePath);
        }

        int read = 0;
        int timeStamp = 0;
        byte data[] = new byte[1024 * 1024];
        try {
            FileInputStream fin = new FileInputStream(file);

            while ((read = fin.read(data)) > 0) {

                // the first 4 bytes of the file hold the timestamp, little endian
                if (rawBout.size() == 0 && read > 4) {
                    timeStamp = (timeStamp << 8 | data[3] & 0xff);
                    timeStamp = (timeStamp << 8 | data[2] & 0xff);
                    timeStamp = (timeStamp << 8 | data[1] & 0xff);
                    timeStamp = (timeStamp << 8 | data[0] & 0xff);
                }
                rawBout.write(data, 0, read);
            }
            fin.close();
        } catch (Exception exp) {
            exp.printStackTrace();
        }

        return timeStamp;
    }


    private static void savePcap(ByteArrayOutputStream pcapBout, String outputPcapFilePath) {
        try {
            // Under 40 bytes there is nothing beyond the 24-byte file header and one 16-byte
            // record header, so nothing is written. Otherwise the buffer is written and reset.
            if (pcapBout.size() < 40) {
                System.out.println("***ERROR : NO FRAME FOUND.");
            } else {
                FileOutputStream fout = new FileOutputStream(outputPcapFilePath);
                try {
                    fout.write(pcapBout.toByteArray());
                } finally {
                    fout.close();
                }
                System.out.println("PCAP FILE SIZE WRITTEN : " + pcapBout.size());
                pcapBout.reset();
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }
}
