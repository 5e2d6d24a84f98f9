/*
 * Holds a cloud-disk file's id and name behind getters only; being Serializable, it can go whole
 * into an Intent extra or Bundle.
 */
package com.kdweibo.android.domain;

import java.io.Serializable;

/**
 * A cloud-disk file, named as the cloud service sends it.
 */
public class YunFileBean implements Serializable {

    private String file_id;
    private String file_name;

    public String getFile_id() {
        return file_id;
    }

    public String getFile_name() {
        return file_name;
    }
}
