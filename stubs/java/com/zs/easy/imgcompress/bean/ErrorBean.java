/* Stand-in for EasyImgCompress' error record (not served): the picture and what went wrong. */
package com.zs.easy.imgcompress.bean;

public class ErrorBean {
    public final String path;
    public final String error;

    public ErrorBean(String path, String error) {
        this.path = path;
        this.error = error;
    }
}
