package com.zensabex.utils;

import com.huantansheng.easyphotos.engine.ImageEngine;

/**
 * 相册的图片加载引擎
 */
public class GlideEngine implements ImageEngine {
    private static final GlideEngine instance = new GlideEngine();

    public static GlideEngine getInstance() {
        return instance;
    }
}
