// Stand-in for ExoPlayer 2 (not served): the plain player does not parse media, so no extractors are made.
package com.google.android.exoplayer2.extractor;

public final class DefaultExtractorsFactory implements ExtractorsFactory {
}
