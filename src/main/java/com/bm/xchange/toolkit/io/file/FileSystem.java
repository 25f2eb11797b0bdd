package com.bm.xchange.toolkit.io.file;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.CopyOption;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;

/**
 * The file operations of the toolkit.
 */
public class FileSystem {

	/**
	 * @return the folder, made with its parents when missing
	 */
	public Path getOrCreateDirectory(Path directory) throws IOException {
		return Files.createDirectories(directory);
	}

	/**
	 * @return the file, when it is a readable regular file
	 * @throws NoSuchFileException otherwise, with the path as message
	 */
	public Path getValidFile(Path file) throws IOException {
		if (!Files.isRegularFile(file) || !Files.isReadable(file)) {
			throw new NoSuchFileException(file.toString());
		}
		return file;
	}

	/**
	 * Copies a stream to a file.
	 *
	 * @param closeInput whether to close the stream once it is copied
	 * @return the number of bytes copied
	 */
	public long copy(InputStream input, Path target, boolean closeInput, CopyOption... options) throws IOException {
		try {
			return Files.copy(input, target, options);
		} finally {
			if (closeInput) {
				input.close();
			}
		}
	}
}
