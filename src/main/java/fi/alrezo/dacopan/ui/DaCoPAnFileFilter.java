/*
 * Matching ignores case: accept lowercases the file name and checks it against each stored
 * extension, which addExtension keeps lowercased with its dot; getDescription gives the chooser
 * the filter's label.
 */
package fi.alrezo.dacopan.ui;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.filechooser.FileFilter;

/**
 * Accepts directories and the files that end with one of its extensions.
 */
public class DaCoPAnFileFilter extends FileFilter {

	private final List extensions = new ArrayList();

	private final String description;

	public DaCoPAnFileFilter(String extension, String description) {
		this.description = description;
		addExtension(extension);
	}

	public void addExtension(String extension) {
		// For example "sce" is stored as ".sce", so "Plan.SCE" matches but "notsce" does not.
		extensions.add("." + extension.toLowerCase());
	}

	public boolean accept(File file) {
		// Directories pass so that the user can still browse into them.
		if (file.isDirectory()) {
			return true;
		}
		String name = file.getName().toLowerCase();
		for (Iterator i = extensions.iterator(); i.hasNext();) {
			if (name.endsWith((String) i.next())) {
				return true;
			}
		}
		return false;
	}

	public String getDescription() {
		return description;
	}
}
