package com.renvevan.vnfs.reconstruction.util;

import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Vector;
import java.util.zip.DeflaterOutputStream;

import javax.imageio.ImageIO;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentNameDictionary;
import org.apache.pdfbox.pdmodel.PDEmbeddedFilesNameTreeNode;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.filespecification.PDComplexFileSpecification;
import org.apache.pdfbox.pdmodel.common.filespecification.PDEmbeddedFile;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.poi.util.Units;
import org.apache.poi.xwpf.usermodel.Document;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFRun;
import org.bouncycastle.util.encoders.Hex;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ByteArrayUtilTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static byte[] png() throws Exception {
		BufferedImage img = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
		img.setRGB(3, 4, 0xFF0000);
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		ImageIO.write(img, "png", bout);
		return bout.toByteArray();
	}

	private static String sha256(byte[] data) throws Exception {
		return new String(Hex.encode(MessageDigest.getInstance("SHA-256").digest(data)));
	}

	// a one page PDF with a line of text and the PNG as embedded file
	private static byte[] pdf(byte[] png) throws Exception {
		PDDocument doc = new PDDocument();
		PDPage page = new PDPage();
		doc.addPage(page);
		PDPageContentStream cs = new PDPageContentStream(doc, page);
		cs.beginText();
		cs.setFont(PDType1Font.HELVETICA, 12);
		cs.newLineAtOffset(50, 700);
		cs.showText("Hello from the PDF");
		cs.endText();
		cs.close();
		// and a stream of no known type, which is not written out
		byte[] unknown = new byte[64];
		for (int i = 0; i < unknown.length; i++)
			unknown[i] = (byte) (i * 7 + 1);
		java.util.Map<String, PDComplexFileSpecification> map = new java.util.TreeMap<>();
		for (byte[] data : new byte[][] { png, unknown }) {
			PDComplexFileSpecification spec = new PDComplexFileSpecification();
			spec.setFile("file" + map.size());
			spec.setEmbeddedFile(new PDEmbeddedFile(doc, new ByteArrayInputStream(data)));
			map.put("file" + map.size(), spec);
		}
		PDEmbeddedFilesNameTreeNode files = new PDEmbeddedFilesNameTreeNode();
		files.setNames(map);
		PDDocumentNameDictionary names = new PDDocumentNameDictionary(doc.getDocumentCatalog());
		names.setEmbeddedFiles(files);
		doc.getDocumentCatalog().setNames(names);
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		doc.save(bout);
		doc.close();
		return bout.toByteArray();
	}

	private static byte[] docx(byte[] png) throws Exception {
		XWPFDocument doc = new XWPFDocument();
		XWPFRun run = doc.createParagraph().createRun();
		run.setText("Hello from the DOCX");
		run.addPicture(new ByteArrayInputStream(png), Document.PICTURE_TYPE_PNG, "image.png", Units.toEMU(8),
				Units.toEMU(8));
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		doc.write(bout);
		return bout.toByteArray();
	}

	private void assertImageWritten(byte[] png, Vector<String> hashList, File dir) throws Exception {
		String hash = sha256(png);
		assertTrue(hashList.contains(hash));
		File img = new File(dir, hash + ".png");
		assertTrue(img.exists());
		assertArrayEquals(png, Files.readAllBytes(img.toPath()));
	}

	@Test
	public void extractPDFWritesEmbeddedImageAndText() throws Exception {
		byte[] png = png();
		File dir = tmp.newFolder();
		Vector<String> hashList = new Vector<String>();
		StringBuilder text = new StringBuilder();
		ByteArrayUtil.extractPDF(pdf(png), hashList, dir.getPath(), text);
		assertImageWritten(png, hashList, dir);
		String[] written = dir.list();
		java.util.Arrays.sort(written);
		assertArrayEquals(new String[] { sha256(png) + ".png", "text_content.txt" }, written);
		assertTrue(text.toString(), text.toString().contains("Hello from the PDF"));
		// no text wanted: the text file is still written
		File textOnly = tmp.newFolder();
		ByteArrayUtil.getPDFText(pdf(png), textOnly.getPath(), null);
		assertTrue(new File(textOnly, "text_content.txt").exists());
	}

	@Test
	public void extractPDFInflatesFlateStreams() throws Exception {
		// an embedded file compressed with FlateDecode, its dictionary written without spaces
		byte[] png = png();
		ByteArrayOutputStream zipped = new ByteArrayOutputStream();
		DeflaterOutputStream zout = new DeflaterOutputStream(zipped);
		zout.write(png);
		zout.close();
		ByteArrayOutputStream pdf = new ByteArrayOutputStream();
		pdf.write(("%PDF-1.4\n1 0 obj\n<</Type/EmbeddedFile/Length " + zipped.size() + "/Filter/FlateDecode>>\nstream\n")
				.getBytes());
		zipped.writeTo(pdf);
		pdf.write("\nendstream\nendobj\n%%EOF\n".getBytes());
		File dir = tmp.newFolder();
		Vector<String> hashList = new Vector<String>();
		ByteArrayUtil.extractPDF(pdf.toByteArray(), hashList, dir.getPath(), null);
		assertImageWritten(png, hashList, dir);
	}

	@Test
	public void extractDOCXWritesEmbeddedImageAndText() throws Exception {
		byte[] png = png();
		File dir = tmp.newFolder();
		Vector<String> hashList = new Vector<String>();
		StringBuilder text = new StringBuilder();
		ByteArrayUtil.extractDOCX(docx(png), hashList, dir.getPath(), text);
		assertImageWritten(png, hashList, dir);
		assertTrue(text.toString(), text.toString().contains("Hello from the DOCX"));
	}

	@Test
	public void splitByteArrayGivesTheChunksBetweenDelimitersThatMeet() {
		StringBuilder chunks = new StringBuilder();
		for (byte[] chunk : ByteArrayUtil.splitByteArray("--a----b---".getBytes(), "--".getBytes()))
			chunks.append(new String(chunk)).append('|');
		assertEquals("a|b|-|", chunks.toString());
	}

	@Test
	public void loadSHAHashReturnsHashOfTheDocument() throws Exception {
		byte[] png = png();
		byte[] docx = docx(png);
		Vector<String> hashList = new Vector<String>();
		StringBuilder text = new StringBuilder();
		assertEquals(sha256(docx), ByteArrayUtil.loadSHAHash(docx, ByteArrayUtil.FILE_TYPE_DOCX, hashList, text));
		assertTrue(hashList.contains(sha256(docx)) && hashList.contains(sha256(png)));
		assertTrue(text.toString().contains("Hello from the DOCX"));
	}

}
