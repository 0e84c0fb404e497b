package com.belrero.aldldroid.activity;

import java.io.File;
import java.io.FilenameFilter;

class CsvFileFilter implements java.io.FilenameFilter {

    CsvFileFilter(DataLogOptionsDialog ref) {
    }

	@Override
	public boolean accept(File dir, String filename) {
		// Case-sensitive, so a name ending in ".CSV" is rejected.
		return filename.endsWith(".csv");
	}

}
