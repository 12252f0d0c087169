/*
 * Holds a file's raw bytes with its name and MIME type; all three are set once in the constructor
 * and only read afterwards.
 */
package com.taldavo.data;

public class FileData {
    private byte[] data;
    private String fileName;
    private String mimeType;

    public FileData(byte[] data, String fileName, String mimeType) {
        this.data = data;
        this.fileName = fileName;
        this.mimeType = mimeType;
    }

    public byte[] getData() {
        return data;
    }

    public String getFileName() {
        return fileName;
    }

    public String getMimeType() {
        return mimeType;
    }
}
