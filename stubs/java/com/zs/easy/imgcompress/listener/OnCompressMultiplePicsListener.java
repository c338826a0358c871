/* Stand-in for EasyImgCompress' listener (not served), called on the main thread. */
package com.zs.easy.imgcompress.listener;

import com.zs.easy.imgcompress.bean.ErrorBean;

import java.io.File;
import java.util.List;

public interface OnCompressMultiplePicsListener {
    void onStart();

    void onSuccess(List<File> successFiles);

    void onHasError(List<File> successFiles, List<ErrorBean> errors);
}
