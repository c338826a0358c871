/*
 * Extends FileProvider and derives its authority by appending ".provider" to the app's package
 * name.
 */
package com.zensabex.utils;

import android.content.Context;

import androidx.core.content.FileProvider;

/**
 * FileProvider of Image Picker
 */
public class ImagePickerProvider extends FileProvider {
  public static String getFileProviderName(Context context) {
    return context.getPackageName() + ".provider";
  }
}
