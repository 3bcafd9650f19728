package com.renvevan.vnfs.reconstruction.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import org.apache.pdfbox.io.IOUtils;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.poi.POIOLE2TextExtractor;
import org.apache.poi.POITextExtractor;
import org.apache.poi.POIXMLProperties;
import org.apache.poi.extractor.ExtractorFactory;
import org.apache.poi.hdgf.extractor.VisioTextExtractor;
import org.apache.poi.hslf.extractor.PowerPointExtractor;
import org.apache.poi.hslf.usermodel.HSLFPictureData;
import org.apache.poi.hslf.usermodel.HSLFShape;
import org.apache.poi.hslf.usermodel.HSLFSlide;
import org.apache.poi.hslf.usermodel.HSLFSlideShow;
import org.apache.poi.hslf.usermodel.HSLFTextShape;
import org.apache.poi.hssf.usermodel.HSSFPictureData;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hwpf.HWPFDocument;
import org.apache.poi.hwpf.usermodel.Picture;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.apache.poi.ss.extractor.ExcelExtractor;
import org.apache.poi.xslf.usermodel.XMLSlideShow;
import org.apache.poi.xslf.usermodel.XSLFPictureData;
import org.apache.poi.xslf.usermodel.XSLFShape;
import org.apache.poi.xslf.usermodel.XSLFSlide;
import org.apache.poi.xslf.usermodel.XSLFTextShape;
import org.apache.poi.xssf.usermodel.XSSFPictureData;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.apache.poi.xwpf.extractor.XWPFWordExtractor;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFPictureData;
import org.apache.tika.metadata.Metadata;
import org.apache.tika.parser.ParseContext;
import org.apache.tika.parser.microsoft.ooxml.OOXMLParser;
import org.apache.tika.sax.BodyContentHandler;
import org.bouncycastle.util.encoders.Hex;

/**
 *
 * = Utility class for Byte array operations <br>
 *
 * = Static Methods <br>
 *
 * fill <br>
 *
 * Description:-
 *
 * This method fills the byte array in output stream with data from input
 * stream. <br>
 *
 * Parameter 1 - The OutputStream to be filled <br>
 * Parameter 2 - The InputStream from which data is filled into the OutputStream
 * <br>
 *
 *
 * splitByteArray <br>
 *
 * Description:-
 *
 * This method splits the given byte array into chunks based on a delimiter
 * <br>
 *
 * Parameter 1- The byte array to split <br>
 * Parameter 2- The delimiter <br>
 *
 *
 * extractPDF <br>
 *
 * Description- This method extracts text chunks and streams from the given pdf
 * data <br>
 *
 * Parameters:- <br>
 * data - byte array that contains PDF data <br>
 * hashList - list of file hashes in this document to which hash of the non
 * container files should be added <br>
 * outputDirPath - directory to which extracted streams are to be written <br>
 * textData - Stringbuilder to which extracted text is to be appended <br>
 *
 *
 * loadSHAHash <br>
 *
 * Description- This method computes the hash of the given data and stores it in
 * the given hashList. If the given type is any one of the supported containers
 * i.e., PDF,DOC,DOCX,XLS,XLSX,PPT,PPTX, this method extracts the streams <br>
 *
 * Parameters:- <br>
 * data - byte array that contains the input data whose hash is to be computed
 * <br>
 * type - String , the type of the data <br>
 * hashList - list of file hashes in this document to which hash of the non
 * container files should be added <br>
 * textData - Stringbuilder to which extracted text is to be appended <br>
 *
 *
 * getPDFText <br>
 *
 * Description:- <br>
 *
 * This method extracts text from a PDF document and writes it a file in the
 * given folder <br>
 *
 * @param data
 *            PDF document as byte array
 *
 * @param folderName
 *            String representing folder name, to which extracted text is
 *            written
 *
 *
 * = Notes <br>
 *
 * PDF format has predominantly the following structure <br>
 *
 * < obj number 1> << /Params >> stream Text with particular encoding , can be
 * compressed <br>
 *
 * endstream <br>
 *
 * ..... more objects <br>
 *
 * <br>
 * < obj number 2> /J2 or NC0 /Filter etc stream Stream of binary data ,
 * typically compressed endstream <br>
 *
 *
 * Text or streams might be optionally compressed , typically using zlib <br>
 *
 */
public class ByteArrayUtil {
    /**
     * Type names loadSHAHash matches ignoring case; any other non-null type is hashed but not
     * extracted, and null is returned.
     */
    public static final String FILE_TYPE_PDF = "pdf";

    public static final String FILE_TYPE_DOC = "doc";

    public static final String FILE_TYPE_DOCX = "docx";

    public static final String FILE_TYPE_XLS = "xls";

    public static final String FILE_TYPE_XLSX = "xlsx";

    public static final String FILE_TYPE_PPT = "ppt";

    public static final String FILE_TYPE_PPTX = "pptx";

    /**
     * This method computes the hex encoded sha256 hash of the byte stream
     * inside the given byte array 'bout'
     *
     * @param bout - ByteArrayOutput stream
     *
     * @param type - type of container
     * @param hashList - list to which hex encoded sha256 hash of all embed
     * file should be added
     * @param textData - to which extracted text has to be appended
     * @return hex encoded sha256 hash
     */
    public static String loadSHAHash(ByteArrayOutputStream bout, String type, Vector<String> hashList, StringBuilder textData) {
        return loadSHAHash(bout.toByteArray(), type, hashList, textData);
    }

    /**
     *
     * This method computes the sha256 hash of the given byte array 'data'
     *
     *
     * @param data - byte array
     *
     * @param type - type of container
     * @param hashList - list to which hex encoded sha256 hash of all embed file should be added
     * @param textData - to which extracted text has to be appended
     * @return hex encoded sha256 hash, or null for an unsupported type
     */
    public static String loadSHAHash(byte[] data, String type, Vector<String> hashList, StringBuilder textData) {
        try {
            // A new digest per call, so concurrent callers share no digest state.
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hash = digest.digest(data);
            // The 32-byte digest becomes 64 lowercase hex characters.
            String hashVal = new String(Hex.encode(hash));
            // do not add duplicate hash values
            if (!hashList.contains(hashVal)) {
                // Vector.contains scans the whole list, so each check grows with the number of
                // hashes held; first-seen order is kept.
                hashList.add(hashVal);
            }
            // A null type means hash only. The extractors pass null for pictures and streams, so
            // these are never opened as containers themselves.
            if (type == null) {
                return hashVal;
            }
            if (type.equalsIgnoreCase(FILE_TYPE_PDF)) {
                // Extraction started from here always gets a null output folder, so nothing is
                // written to disk; embedded hashes still reach hashList and text reaches textData.
                extractPDF(data, hashList, null, textData);
                return hashVal;
            } else if (type.equalsIgnoreCase(FILE_TYPE_DOC)) {
                extractDOC(data, hashList, null, textData);
                return hashVal;
            } else if (type.equalsIgnoreCase(FILE_TYPE_DOCX)) {
                extractDOCX(data, hashList, null, textData);
                return hashVal;
            } else if (type.equalsIgnoreCase(FILE_TYPE_XLS)) {
                extractXLS(data, hashList, null, textData);
                return hashVal;
            } else if (type.equalsIgnoreCase(FILE_TYPE_XLSX)) {
                extractXLSX(data, hashList, null, textData);
                return hashVal;
            } else if (type.equalsIgnoreCase(FILE_TYPE_PPT)) {
                extractPPT(data, hashList, null, textData);
                return hashVal;
            } else if (type.equalsIgnoreCase(FILE_TYPE_PPTX)) {
                extractPPTX(data, hashList, null, textData);
                return hashVal;
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        }
        // Reached for an unrecognised type, whose hash was still added above, or when hashing
        // throws.
        return null;
    }

    /**
     * This method splits an byte array
     *
     * @param bout - ByteArrayOutputStream
     * @param delimiter - delimiter byte array
     * @return - List of byte array
     */
    public static List<byte[]> splitByteArray(ByteArrayOutputStream bout, byte[] delimiter) {
        return splitByteArray(bout.toByteArray(), delimiter);
    }

    /**
     * This method splits an byte stream specified by array using the given
     * delimiter
     *
     * @param array - byte array to split
     * @param delimiter - delimiter byte array
     * @return - List of the non-empty chunks between delimiters
     */
    public static List<byte[]> splitByteArray(byte[] array, byte[] delimiter) {

        List<byte[]> byteArrays = new LinkedList<>();
        // An empty delimiter yields an empty list, even for a non-empty array.
        if (delimiter.length == 0) {
            return byteArrays;
        }
        int begin = 0;

        outer:
        for (int i = 0; i < array.length - delimiter.length + 1; i++) {
            for (int j = 0; j < delimiter.length; j++) {
                if (array[i + j] != delimiter[j]) {
                    continue outer;
                }
            }

            // If delimiter is at the beginning then there will not be any data.
            if (begin != i) {
                // Empty chunks, from a leading delimiter or two adjacent ones, are dropped, so
                // "aXXXXb" split on "XX" gives only "a" and "b".
                byteArrays.add(Arrays.copyOfRange(array, begin, i));
            }
            begin = i + delimiter.length;
            // Set one before begin so the loop's i++ resumes scanning just past the delimiter, and
            // matches never overlap. Example: splitting "XXXa" on "XX" matches at 0, resumes at 2,
            // and yields the single chunk "Xa".
            i = begin - 1;
        }

        // delimiter at the very end with no data following?
        if (begin != array.length) {
            // The final chunk is whatever follows the last delimiter. Every chunk is a fresh copy,
            // so changing one leaves the input array as it was.
            byteArrays.add(Arrays.copyOfRange(array, begin, array.length));
        }

        return byteArrays;
    }

    public static void fill(ByteArrayOutputStream bout, InputStream is) {
        try {
            // Reads in 20 KB blocks until end of stream; the input stream is left open.
            byte[] deta = new byte[20 * 1024];
            int read = 0;
            while ((read = is.read(deta)) > 0) {
                bout.write(deta, 0, read);
            }
        } catch (Exception exp) {
            // On a read error the bytes copied so far stay in bout, and the caller is not told.
            exp.printStackTrace();
        }

    }

    /**
     * Scans raw PDF bytes for stream objects and hashes each one that passes the size and filter
     * checks. When outputDirPath is non-empty it also writes those with a detected type. Text is
     * gathered only when textData is non-null.
     */
    public static void extractPDF(byte[] data, Vector<String> hashList, String outputDirPath, StringBuilder textData) {

        // Each chunk runs from the end of the previous stream to the end of this one. Its head
        // therefore holds every object and dictionary since then, followed by the "stream" keyword
        // and the stream bytes.
        List<byte[]> streams = ByteArrayUtil.splitByteArray(data, "endstream".getBytes());

        // Text comes from a full PDFBox parse of the whole document, apart from the byte-level
        // stream scan below.
        if (textData != null) {
            getPDFText(data, outputDirPath, textData);
        }

        for (byte[] stream : streams) {
            // find compression flag
            List<byte[]> streamSplits = ByteArrayUtil.splitByteArray(stream, "stream".getBytes());
            // Exactly two parts are required. Chunks without the keyword, such as the tail after
            // the last stream, are skipped, and so is any stream whose bytes contain "stream"
            // again.
            if (streamSplits.size() != 2) {
                continue;
            }
            byte[] header = streamSplits.get(0);
            if (header == null || header.length < 32) {
                // do not process small sized data
                continue;
            }
            // The filter is found only when its name follows "/Filter/" directly. Example:
            // "<</Filter/FlateDecode/Length 90>>" gives "FlateDecode", upper-cased to
            // "FLATEDECODE". "/Filter [/FlateDecode]" or a second "/Filter/" in the head leaves
            // compressMethod null, and the bytes are hashed raw.
            List<byte[]> headerSplits = ByteArrayUtil.splitByteArray(header, "/Filter/".getBytes());
            String compressMethod = null;
            if (headerSplits.size() == 2 && headerSplits.get(1) != null) {
                String info = new String(headerSplits.get(1)).split("/")[0];
                if (info != null || info.length() > 0) {
                    compressMethod = info.toUpperCase();
                    System.out.println("Compression Method : " + compressMethod);
                }
            }
            byte[] deta = streamSplits.get(1);
            if (deta == null || deta.length < 32) {
                // do not process small sized data
                continue;
            }
            ByteArrayOutputStream tbout = new ByteArrayOutputStream();
            // remove carriage return and line feed characters in the begining and end of the data
            int startIndex = 0;
            int length = deta.length;
            // Trims the CR and LF bytes left before "endstream" but always keeps at least one
            // byte; those left after "stream" are removed next.
            while (length > 1 && (deta[length - 1] == 0x0d || deta[length - 1] == 0x0a)) {
                length--;
            }
            while (startIndex < length && (deta[startIndex] == 0x0d || deta[startIndex] == 0x0a)) {
                startIndex++;
            }
            tbout.write(deta, startIndex, length - startIndex);
            deta = tbout.toByteArray();

            if (length < 32) {
                continue;
            }
            // Only FLATE streams are decoded. ZIP and LZW streams, DCT streams of 512 bytes or
            // more and streams of any other filter are hashed as read, while DCT streams under 512
            // bytes are skipped.
            if (compressMethod != null) {
                if (compressMethod.contains("FLATE")) {
                    ByteArrayOutputStream bout = new ByteArrayOutputStream();
                    // Inflated bytes replace the raw stream only when decoding reports success and
                    // yields output; otherwise the compressed bytes are hashed.
                    if (DeCompressor.decodeFlate(deta, bout) && bout.size() > 0) {
                        deta = bout.toByteArray();
                    }
                } else if (compressMethod.contains("ZIP") || compressMethod.contains("LZW")) {
                    // ZIP and LZW streams are hashed as they are
                } else if (compressMethod.contains("DCT") && deta.length < 512) {
                    // skip small sized files using DCT
                    continue;
                }
            }

            // Others remaining - inflated FLATE, DCT, LZW, ZIP, JBIG, uncompressed etc
            String hashValue = loadSHAHash(deta, null, hashList, textData);
            // With a null type loadSHAHash only records the hash. It returns null only when
            // hashing threw, and then nothing is written.
            if (hashValue == null || outputDirPath == null || outputDirPath.length() == 0) {
                // don't write the extracted file to a folder
                continue;
            }

            String ext = "";
            try {
                ext = FileTypeDetector.probeContentType(deta);
                if (ext != null && ext.length() > 0) {
                    ext = "." + ext;
                }
            } catch (Exception exp) {
                exp.printStackTrace();
            }

            // write the extracted file to a folder
            try {
                // A stream is written only when a type was detected. The file is named by its
                // hash, so identical streams land in the same file and the last write replaces it.
                if (ext != null && ext.length() > 1) {
                    FileOutputStream fout = new FileOutputStream(outputDirPath + "/" + hashValue + ext);
                    try {
                        fout.write(deta);
                    } finally {
                        fout.close();
                    }
                }
            } catch (Exception exp) {
                exp.printStackTrace();

            }

        }

    }

    public static void extractPDF(ByteArrayOutputStream bout, Vector<String> hashList, String outputDirPath, StringBuilder textData) {
        extractPDF(bout.toByteArray(), hashList, outputDirPath, textData);
    }

    public static void extractDOC(ByteArrayOutputStream bout, Vector<String> hashList, String outputDirPath, StringBuilder textData) {
        extractDOC(bout.toByteArray(), hashList, outputDirPath, textData);
    }

    public static void extractDOCX(ByteArrayOutputStream bout, Vector<String> hashList, String outputDirPath, StringBuilder textData) {
        extractDOCX(bout.toByteArray(), hashList, outputDirPath, textData);
    }

    /**
     * Hashes the pictures of a DOC document and optionally writes them to outputDirPath
     */
    public static void extractDOC(byte[] data, Vector<String> hashList, String outputDirPath, StringBuilder textData) {

        try {
            // The document is parsed first, so data that is not a valid DOC stops both text and
            // picture extraction.
            HWPFDocument doc = new HWPFDocument(new ByteArrayInputStream(data));
            List<Picture> pics = doc.getPicturesTable().getAllPictures();

            // The whole document text is also printed to standard output.
            System.out.println(doc.getText());
            if (textData != null) {
                textData.append(doc.getText());
            }

            for (int i = 0; i < pics.size(); i++) {
                Picture pic = pics.get(i);
                String hashValue = loadSHAHash(pic.getContent(), null, hashList, textData);
                if (outputDirPath != null && outputDirPath.length() > 0) {

                    // Files are named by hash plus the name POI suggests; an existing file of that
                    // name is overwritten.
                    FileOutputStream outputStream = new FileOutputStream(outputDirPath + "/" + hashValue + "_" + pic.suggestFullFileName());

                    try {
                        outputStream.write(pic.getContent());
                    } finally {
                        outputStream.close();
                    }
                }
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    /**
     *
     * @param data PDF document as byte array
     * @param outputFolderName folder to which the extracted text is written
     */
    public static void getPDFText(byte[] data, String outputFolderName, StringBuilder textData) {
        PDDocument document = null;
        try {
            document = PDDocument.load(data);
            String text = new PDFTextStripper().getText(document);
            // Text of four characters or fewer is dropped, both from textData and from the output
            // file.
            if (text != null && text.length() > 4) {
                if (textData != null) {
                    textData.append(text);
                }
                if (outputFolderName != null && outputFolderName.length() > 0) {

                    // The file name is fixed, so each call with the same folder replaces the
                    // previous text.
                    FileWriter fw = new FileWriter(outputFolderName + "/text_content.txt");
                    try {
                        fw.write(text);
                    } finally {
                        fw.close();
                    }
                }
            }
            document.close();
        } catch (Exception exp) {
            exp.printStackTrace();
            // Closes the document on the failure path; on success it is closed above.
            IOUtils.closeQuietly(document);
        }

    }

    /**
     * Hashes the pictures of a DOCX document and optionally writes them to outputDirPath
     */
    public static void extractDOCX(byte[] data, Vector<String> hashList, String outputDirPath, StringBuilder textData) {
        try {
            XWPFDocument docx = new XWPFDocument(new ByteArrayInputStream(data));
            List<XWPFPictureData> piclist = docx.getAllPictures();
            Iterator<XWPFPictureData> iterator = piclist.iterator();

            // Text is taken before any picture is hashed.
            String text = new XWPFWordExtractor(docx).getText();
            System.out.println(text);
            if (textData != null && text != null) {
                textData.append(text);
            }

            while (iterator.hasNext()) {
                XWPFPictureData pic = iterator.next();
                byte[] bytepic = pic.getData();
                String hashValue = loadSHAHash(bytepic, null, hashList, textData);
                String ext = "";
                try {
                    ext = FileTypeDetector.probeContentType(bytepic);
                    if (ext != null && ext.length() > 0) {
                        ext = "." + ext;
                    } else {
                        ext = "";
                    }
                } catch (Exception exp) {
                    exp.printStackTrace();
                }

                // Unlike the other extractors, a picture of unknown type is still written here,
                // named by its hash alone with no extension.
                if (outputDirPath != null && outputDirPath.length() > 0) {
                    FileOutputStream outputStream = new FileOutputStream(outputDirPath + "/" + hashValue + ext);

                    try {
                        outputStream.write(bytepic);
                    } finally {
                        outputStream.close();
                    }
                }
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    /**
     * Appends the text of documents embedded in an OLE2 container to textData
     */
    public static void textExtractor(byte[] data, Vector<String> hashList, String outputDirPath, StringBuilder textData) {
        try {
            POIFSFileSystem fileSystem = new POIFSFileSystem(new ByteArrayInputStream(data));
            POIOLE2TextExtractor oleTextExtractor = ExtractorFactory.createExtractor(fileSystem);
            // Only documents embedded in the OLE2 container are read here; the container's own
            // text is not appended.
            POITextExtractor[] embeddedExtractors = ExtractorFactory.getEmbededDocsTextExtractors(oleTextExtractor);
            // Embedded documents other than Excel, PowerPoint and Visio add nothing.
            for (POITextExtractor textExtractor : embeddedExtractors) {
                if (textExtractor instanceof ExcelExtractor) {
                    ExcelExtractor excelExtractor = (ExcelExtractor) textExtractor;
                    // Embedded sheets give formula text instead of computed values, and no sheet
                    // names.
                    excelExtractor.setFormulasNotResults(true);
                    excelExtractor.setIncludeSheetNames(false);
                    System.out.println(excelExtractor.getText());
                    // textData must be non-null on this path; extractXLS calls in only when it is.
                    textData.append(" ").append(excelExtractor.getText());
                } else if (textExtractor instanceof PowerPointExtractor) {
                    PowerPointExtractor powerPointExtractor = (PowerPointExtractor) textExtractor;
                    System.out.println("Text: " + powerPointExtractor.getText());
                    System.out.println("Notes: " + powerPointExtractor.getNotes());
                    textData.append(" ").append(powerPointExtractor.getText()).append(" ").append(powerPointExtractor.getNotes());
                } else if (textExtractor instanceof VisioTextExtractor) {
                    VisioTextExtractor visioTextExtractor = (VisioTextExtractor) textExtractor;
                    System.out.println("Text: " + visioTextExtractor.getText());
                    textData.append(" ").append(visioTextExtractor.getText());
                }
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    /**
     * Hashes the pictures of an XLS workbook and optionally writes them to outputDirPath
     */
    public static void extractXLS(byte[] data, Vector<String> hashList, String outputDirPath, StringBuilder textData) {
        try {
            // The workbook is parsed before any text work, so data that is not a valid XLS stops
            // the method before either step.
            HSSFWorkbook workbook = new HSSFWorkbook(new ByteArrayInputStream(data));
            if (textData != null) {
                textExtractor(data, hashList, outputDirPath, textData);
            }
            List list = workbook.getAllPictures();
            for (int i = 0; i < list.size(); i++) {
                HSSFPictureData picture = (HSSFPictureData) list.get(i);
                byte[] imgData = picture.getData();
                String ext = picture.suggestFileExtension();
                String hashValue = loadSHAHash(imgData, null, hashList, textData);
                // A picture is written only when POI suggests an extension of at least two
                // characters and a folder is given; its hash is recorded either way.
                if (ext != null && ext.length() > 1 && outputDirPath != null && outputDirPath.length() > 0) {
                    FileOutputStream out = new FileOutputStream(outputDirPath + "/" + hashValue + "." + ext);
                    try {
                        out.write(imgData);
                    } finally {
                        out.close();
                    }
                }
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    /**
     * Hashes the pictures of an XLSX workbook and optionally writes them to outputDirPath
     */
    public static void extractXLSX(byte[] data, Vector<String> hashList, String outputDirPath, StringBuilder textData) {
        try {
            // The bytes are parsed twice, once by POI for pictures and once by Tika for text.
            XSSFWorkbook workbook = new XSSFWorkbook(new ByteArrayInputStream(data));
            if (textData != null) {
                ParseContext pcontext = new ParseContext();
                BodyContentHandler handler = new BodyContentHandler();
                OOXMLParser msofficeparser = new OOXMLParser();
                Metadata metadata = new Metadata();
                msofficeparser.parse(new ByteArrayInputStream(data), handler, metadata, pcontext);
                String text = handler.toString();                
                // Text under five characters is dropped.
                if(text!=null && text.length()>=5){
                     textData.append(text);
                }
            }
            List list = workbook.getAllPictures();
            for (int i = 0; i < list.size(); i++) {
                XSSFPictureData picture = (XSSFPictureData) list.get(i);
                byte[] imgData = picture.getData();
                String ext = picture.suggestFileExtension();
                String hashValue = loadSHAHash(imgData, null, hashList, textData);
                if (ext != null && ext.length() > 1 && outputDirPath != null && outputDirPath.length() > 0) {
                    FileOutputStream out = new FileOutputStream(outputDirPath + "/" + hashValue + "." + ext);
                    try {
                        out.write(imgData);
                    } finally {
                        out.close();
                    }
                }
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    public static void extractXLS(ByteArrayOutputStream bout, Vector<String> hashList, String outputDirPath, StringBuilder textData) {
        extractXLS(bout.toByteArray(), hashList, outputDirPath, textData);
    }

    public static void extractXLSX(ByteArrayOutputStream bout, Vector<String> hashList, String outputDirPath, StringBuilder textData) {
        extractXLSX(bout.toByteArray(), hashList, outputDirPath, textData);
    }
    
    /**
     * Hashes the pictures of a PPTX slide show and appends its title and slide texts to textData
     */
    public static void extractPPTX(byte[] data, Vector<String> hashList, String outputDirPath, StringBuilder textData) {
         try{
            XMLSlideShow ppt = new XMLSlideShow(new ByteArrayInputStream(data));
            List<XSLFPictureData> list = ppt.getPictureData();
            for (int i = 0; i < list.size(); i++) {
                XSLFPictureData picture = list.get(i);
                byte[] imgData = picture.getData();
                String ext = picture.suggestFileExtension();
                String hashValue = loadSHAHash(imgData, null, hashList, textData);
                if (ext != null && ext.length() > 1 && outputDirPath != null && outputDirPath.length() > 0) {
                    FileOutputStream out = new FileOutputStream(outputDirPath + "/" + hashValue + "." + ext);
                    try {
                        out.write(imgData);
                    } finally {
                        out.close();
                    }
                }
            }
            
            // Title and slide text are appended only after all pictures are hashed.
            POIXMLProperties.CoreProperties props = ppt.getProperties().getCoreProperties(); 
            String title = props.getTitle();
            System.out.println("Title: "+title);            
            // A title or shape text of five characters or fewer is dropped, and each kept piece is
            // followed by a space.
            if(textData!=null && title!=null && title.length()>5){
                textData.append(title).append(" ");
            }
            for (XSLFSlide slide : ppt.getSlides()) {
                System.out.println("Starting slide...");
                List<XSLFShape> shapes = slide.getShapes();
                for (XSLFShape shape : shapes) {
                    // Only shapes that are text shapes are read; tables, groups and other shape
                    // types add no text.
                    if (shape instanceof XSLFTextShape) {
                        XSLFTextShape textShape = (XSLFTextShape) shape;
                        String text = textShape.getText();
                        if(textData!=null && text!=null && text.length()>5){
                            textData.append(text).append(" ");
                        }
                        System.out.println("Text: " + text);
                    } 
                }                
            }

        }catch(Exception exp){
            exp.printStackTrace();
        }
    }

    /**
     * Hashes the pictures of a PPT slide show and appends its slide texts to textData
     */
    public static void extractPPT(byte[] data, Vector<String> hashList, String outputDirPath, StringBuilder textData) {
        try{
            HSLFSlideShow ppt = new HSLFSlideShow(new ByteArrayInputStream(data));
            List<HSLFPictureData> list = ppt.getPictureData();
            for (int i = 0; i < list.size(); i++) {
                HSLFPictureData picture = list.get(i);
                byte[] imgData = picture.getData();
                String ext = "";
                try {
                    // The extension comes from content detection, not from POI. If detection
                    // throws or returns nothing, the picture is hashed but not written.
                    ext = FileTypeDetector.probeContentType(imgData);
                    if (ext != null && ext.length() > 0) {
                        ext = "." + ext;
                    }
                } catch (Exception exp) {
                    exp.printStackTrace();
                }
                
                String hashValue = loadSHAHash(imgData, null, hashList, textData);
                if (ext != null && ext.length() > 1 && outputDirPath != null && outputDirPath.length() > 0) {
                    FileOutputStream out = new FileOutputStream(outputDirPath + "/" + hashValue + ext);
                    try {
                        out.write(imgData);
                    } finally {
                        out.close();
                    }
                }
            }
            // Slide text follows all picture hashing; as in the PPTX path, pieces of five
            // characters or fewer are dropped.
            for (HSLFSlide slide : ppt.getSlides()) {
                System.out.println("Starting slide...");
                List<HSLFShape> shapes = slide.getShapes();
                for (HSLFShape shape : shapes) {
                    if (shape instanceof HSLFTextShape) {
                        HSLFTextShape textShape = (HSLFTextShape) shape;
                        String text = textShape.getText();
                        if(textData!=null && text!=null && text.length()>5){
                            textData.append(text).append(" ");
                        }
                        System.out.println("Text: " + text);
                    }
                }
                
            }
        }
        catch(Exception exp){
            exp.printStackTrace();
        }
    }
    
    public static void extractPPT(ByteArrayOutputStream bout, Vector<String> hashList, String outputDirPath, StringBuilder textData) {
        extractPPT(bout.toByteArray(), hashList, outputDirPath, textData);
    }

    public static void extractPPTX(ByteArrayOutputStream bout, Vector<String> hashList, String outputDirPath, StringBuilder textData) {
        extractPPTX(bout.toByteArray(), hashList, outputDirPath, textData);
    }

}
