package com.drataza.vp.util;

import com.drataza.util.Debug;
import com.drataza.util.ExceptionDebug;
import com.drataza.xml.Directory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;

import org.xml.sax.SAXParseException;

/**
 * Ensure the provided XML is valid and reformat it suitably.
 *
 */
public class ValidateAndClean {

	/**
	 * @param src	XML file to clean up
	 */
	public ValidateAndClean(String src) throws Exception {
		// Turns on full debug output for the whole process, not only for this cleaning run.
		Debug.setAllLevels(Debug.HIGH);
		ExceptionDebug.setDebug(true);
		StringWriter sw = new StringWriter();
		PrintWriter data = new PrintWriter(sw);
		try {
			// Read the file in as a Directory structure
			Directory tmpDir = Directory.getFromXml(new File(src));
			// then reformat the data to a string
			sw = new StringWriter();
			// The writer created before the try block is replaced here, so only this buffer
			// receives the dump.
			data = new PrintWriter(sw);
			Directory.dumpXml(tmpDir, data, -1, true);
			data.flush();
			// The input file is truncated here, only after the whole tree has been parsed into
			// memory; a parse failure leaves the file untouched.
			try ( PrintWriter fw = new PrintWriter(new FileOutputStream(src), false, StandardCharsets.UTF_8) ){
				// and write the reformatted data back over the input file
				fw.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
				// Writing with indent -1 and encoding on produces a single line with escaped
				// values and attributes.
				Directory.dumpXml(tmpDir, fw, -1, true);
				fw.flush();
				// The print writer keeps write errors (e.g. a full disk) to itself until asked.
				if (fw.checkError()) throw new IOException("Could not write " + src);
			}
		} catch (SAXParseException e) {
			System.out.println("Bad XML data while cleaning...");
			e.printStackTrace();
			// Exit code 1 means malformed XML, exit code 2 means any other failure, and exit code
			// 0 means success.
			System.exit(1);
		}
	}
	
	public static void main(String[] args) {
		try {
			// If no argument is given, args[0] throws, which is reported as exit code 2.
			new ValidateAndClean(args[0]);
			System.out.println("Document is valid.");
			System.exit(0);
		} catch (Exception e) {
			System.out.println("Error while cleaning XML file ");
			e.printStackTrace(System.out);
			System.exit(2);
		}
	}

}
