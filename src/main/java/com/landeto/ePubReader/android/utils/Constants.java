/*
 * Shared string keys, URL pieces, asset tag names and sentinel values used across the reader. The
 * only behaviour is building a localhost base URL with a port.
 */
package com.landeto.ePubReader.android.utils;

public class Constants {

  public static final String HARD_CODED_ASSETS_PATH = "hardcoded_assets_path";
  /**
   * A factor of 1.0 leaves the image unscaled.
   */
  public static final float IMG_ZOOM_FACTOR_ORIG = 1.0f;

  public static final String IMG_ZOOM_PATH_ARG_KEY = "image_zoom_frag_arg_file_path";
  public static final String IMG_ZOOM_CREDITS_ARG_KEY = "image_zoom_frag_arg_credits";

  public static final String OPS_TAG = "OPS";
  public static final String OEBPS_TAG = "OEBPS";
  public static final String LOCAL_HOST = "http://localhost:";
  public static final String FILE_SCHEME = "file://";
  public static final String URI_SCHEME_HTTP = "http";
  public static final String RENDITION_PORTRAIT_TAG = "none";

  public static final String JS_NULL = "null";

  public static final String LOCAL_HOST_TAG = "localhost";

  public static final String PRE_PAGINATED_TAG = "pre-paginated";

  public static final String EPUB_CFI_SPEC_SPINE_IDENTIFIER_ID = "6";


  public static final String MHE_ASSET_IMG_TAG = "mhe-asset-image";
  public static final String MHE_ASSET_VIDEO_TAG = "mhe-asset-video";
  public static final String MHE_ASSET_AUDIO_TAG = "mhe-asset-audio";
  public static final String MHE_ASSET_WIDGET = "mhe-asset-widget";
  public static final String MHE_ASSET_TEXT_TAG = "mhe-asset-text";
  public static final String MHE_ASSET_OTHER_TAG = "mhe-asset-other";

  public static String getLocalHostWithPort(int port) {
    // Example: port 8080 gives LOCAL_HOST followed by 8080 and a trailing slash, so a path can be
    // appended directly.
    return LOCAL_HOST + port + "/";
  }

  public static final String HREF_KEY_TAG = "href";
  public static final String UNDEFINED = "undefined";

  public static final String NULL = "null";

  public static final String ANNOTATION_DETACH_TAG = "detach";
  public static final String ANNOTATION_REMOVE_TAG = "remove";

  public static final String MHEEPUB_TAG = "mheepub";

  /**
   * Sentinel meaning no position; collapseOtherGroups rejects it.
   */
  public static final int INVALID_INDEX = -1;

}
