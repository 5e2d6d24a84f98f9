/*
 * A mutable record of one stored file; being Serializable, it can travel whole in an Intent extra
 * or a Bundle.
 */
package com.kdweibo.android.domain;

import java.io.Serializable;

/**
 * A file kept by the document service: its id there, its name and extension.
 */
public class KdFileInfo implements Serializable {

    private String tpFileId;
    private String fileName;
    private String fileExt;

    public String getTpFileId() {
        return tpFileId;
    }

    public void setTpFileId(String tpFileId) {
        this.tpFileId = tpFileId;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFileExt(String fileExt) {
        this.fileExt = fileExt;
    }
}
