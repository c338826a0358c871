/* Stand-in for EasyPhotos' image engine type (not served): the system picker draws its own thumbnails. */
package com.huantansheng.easyphotos.engine;

public interface ImageEngine {
}
