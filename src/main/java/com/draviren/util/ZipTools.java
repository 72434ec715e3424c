package com.draviren.util;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * This class provides utility functions to decompress zip files found on the class path.
 */
public class ZipTools {

  /**
   * Copies the contents of an InputStream to an output, the output is closed afterwards
   */
  private final static void copyInputStream(InputStream in, OutputStream out) throws IOException {
    byte[] buffer = new byte[1024];
    int read;
    while ((read = in.read(buffer)) >= 0) {
      out.write(buffer, 0, read);
    }
    // Only the output is closed. The input is left open so a ZipInputStream can advance to its
    // next entry.
    out.close();
  }

  /**
   * Creates files and folders from a Zip file loaded as a system resource. All files found in the zip file are extracted\copied
   * relative to the current working directory.
   *
   * @param zipFileName The resource name of the file to extract files and folders from.
   */
  public final static void unzip(String zipFileName) {
    ZipInputStream zipStream = null;
    try {
      // Entry names are used as paths relative to the current working directory.
      zipStream = new ZipInputStream(ClassLoader.getSystemResourceAsStream(zipFileName));

      ZipEntry entry;
      while ((entry = zipStream.getNextEntry()) != null) {

        if (entry.isDirectory()) {
          System.err.println("Extracting directory: " + entry.getName());
          // mkdir creates one level only, so each directory must appear as an entry before the
          // files inside it.
          new File(entry.getName()).mkdir();
        } else {
          System.err.println("Extracting file: " + entry.getName());
          // Each entry's bytes are read until that entry's end, and every file is closed before
          // the next entry.
          copyInputStream(zipStream, new BufferedOutputStream(new FileOutputStream(entry.getName())));
        }
      }
      zipStream.close();
    } catch (IOException ioe) {
      System.err.println("Unhandled exception:");
      ioe.printStackTrace();
      try { zipStream.close(); } catch (IOException e) {}
    }
  }

  public final static void main(String args[]){
   ZipTools.unzip("DataFacadeSetup.zip");     
  }
  
}
