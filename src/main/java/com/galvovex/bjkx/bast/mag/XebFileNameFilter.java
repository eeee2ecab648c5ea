package com.galvovex.bjkx.bast.mag;

import java.io.File;
import java.io.FilenameFilter;

/**
 * 按扩展名（如"xeb"、"mp3"）筛选书架目录中的文件
 */
public class XebFileNameFilter implements FilenameFilter {

	private final String suffix;

	public XebFileNameFilter(String suffix) {
		// The dot is added here, so pass "mp3", not ".mp3". Matching is case-sensitive, so "a.MP3"
		// is not accepted.
		this.suffix = "." + suffix;
	}

	@Override
	public boolean accept(File dir, String filename) {
		return filename.endsWith(suffix);
	}
}
