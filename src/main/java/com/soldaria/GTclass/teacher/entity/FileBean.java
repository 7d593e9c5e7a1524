/*
 * Holder for one courseware file kept on the device. All five values are set once in the
 * constructor and only read afterwards, for example by LiveLocalFileListAdapter, which shows
 * fileName. Every field is text, size included.
 */
package com.soldaria.GTclass.teacher.entity;

/**
 * A courseware file kept on this device: its name, download url, id, size and type.
 */
public class FileBean {

    private String fileName;
    private String fileUrl;
    private String fileId;
    private String fileSize;
    private String fileType;

    public FileBean(String fileName, String fileUrl, String fileId, String fileSize, String fileType) {
        this.fileName = fileName;
        this.fileUrl = fileUrl;
        this.fileId = fileId;
        this.fileSize = fileSize;
        this.fileType = fileType;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public String getFileId() {
        return fileId;
    }

    public String getFileSize() {
        return fileSize;
    }

    public String getFileType() {
        return fileType;
    }
}
