// Stand-in for com.idonans.lang (idonans lang library): a small working replacement written from this app's calls.
package com.idonans.lang;

import androidx.core.content.FileProvider;

/**
 * The provider FileUtil.getFileUri hands out Uris from; declared in the app manifest with the
 * authority "<package name>.idonans.fileprovider".
 */
public class CommonFileProvider extends FileProvider {
}
