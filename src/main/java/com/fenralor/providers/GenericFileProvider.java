/*
 * Subclasses FileProvider, adding no code of its own.
 */
package com.fenralor.providers;

import androidx.core.content.FileProvider;

public class GenericFileProvider extends FileProvider {

}
