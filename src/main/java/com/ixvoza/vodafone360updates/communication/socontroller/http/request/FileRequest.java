/*
 * Base for requests whose body is streamed to a file or stream instead of being kept as response
 * data. One constructor takes a ready stream. The other takes a target file, opens a stream on a
 * sibling temp file at once, and keeps a cancel condition. processResponse asks the engine to
 * download into the request, then either moves the temp file onto the target or deletes it, and
 * finally closes the stream. The temp file's location is derived from the target, so getTempFile
 * links construction and completion.
 */
package com.ixvoza.vodafone360updates.communication.socontroller.http.request;

import android.content.Context;

import com.ixvoza.vodafone360updates.communication.entities.Link;
import com.ixvoza.vodafone360updates.communication.http.HttpRequestEngine;
import com.ixvoza.vodafone360updates.utils.listeners.DownloadProgressListener;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public abstract class FileRequest extends HttpRequest {

	private BufferedOutputStream outputStream;
	/**
	 * Stored here for the download code to fetch through getFileHandler(), and null unless a
	 * caller sets it.
	 */
	private DownloadProgressListener fileHandler;
	/**
	 * Defaults to false, and in that case processResponse deletes the temp file instead of moving
	 * it, so a download is kept only after setRenameOnComplete(true).
	 */
	private boolean renameOnComplete;
	/**
	 * Stays null with the stream constructor, which turns off the temp-file steps in
	 * processResponse.
	 */
	private File targetFile;
	
	public FileRequest(Context context, HttpRequestEngine dispatcher, Link link, boolean retryable, BufferedOutputStream outputStream) {
		super(context, dispatcher, link, retryable);
		this.outputStream = outputStream;
	}	

	public FileRequest(Context context, HttpRequestEngine dispatcher,
			Link link, boolean retryable, File file, CancelCondition callback) {

		super(context, dispatcher, link, retryable, callback);
		
		this.targetFile = file;
		// The temp file is opened when the request is built, before any transfer. A null stream
		// means opening failed.
		this.outputStream = createOutputStream();
	}

	/**
	 * Downloads into the temporary file and moves it to the target file when requested.
	 */
	@Override
	public void processResponse() {

		if (outputStream == null) {
			// With no stream to write to, nothing is downloaded and the temp file is left
			// untouched.
			return;
		}

		dispatcher.downloadContent(this);

		if (targetFile != null) {
			if (isRenameOnComplete()) {
				File realTmp = getTempFile();
				// When the move succeeds the temp name no longer exists, so the delete below only
				// removes a temp file that was not moved.
				realTmp.renameTo(targetFile);
			}
			
			File tmp = getTempFile();
			
			if (tmp.exists()) {
				tmp.delete();
			}
		}

		try {
			// The stream is closed last, after the engine call and the file handling, whether or
			// not the download was kept.
			outputStream.close();
		} catch (IOException e) {
			logError("Error closing output stream.", e);
		}
	}

	/**
	 * @return the outputStream
	 */
	public BufferedOutputStream getOutputStream() {
		return outputStream;
	}

	public DownloadProgressListener getFileHandler() {
		return fileHandler;
	}

	public void setFileHandler(DownloadProgressListener fileHandler) {
		this.fileHandler = fileHandler;
	}

	public void setRenameOnComplete(boolean renameOnComplete) {
		this.renameOnComplete = renameOnComplete;
	}

	public boolean isRenameOnComplete() {
		return renameOnComplete;
	}

	public File getTempFile() {
		
		File result = null;
		
		if (targetFile != null) {
			// Prefixes the target's name with an underscore in the same folder, for example
			// /data/x/img.png becomes /data/x/_img.png. Returns null when no target file was
			// given.
			result = new File(targetFile.getParent(), "_" + targetFile.getName());
		}
		
		return result;
	}
	
	private BufferedOutputStream createOutputStream() {
		BufferedOutputStream result = null;

		File tempFile = getTempFile();

		// Creates the missing folders so the stream can be opened. If the folder exists, a
		// leftover temp file from an earlier attempt is removed first.
		if (!tempFile.getParentFile().exists()) {
			tempFile.getParentFile().mkdirs();
		} else if (tempFile.exists()) {
			tempFile.delete();
		}

		FileOutputStream fileout;
		try {
			fileout = new FileOutputStream(tempFile);
			result = new BufferedOutputStream(fileout);
		} catch (FileNotFoundException e) {
			logError("Didn't find file in path: " + tempFile.getPath(), e);
		}

		// Returns null if the file cannot be opened, so processResponse then skips the download.
		return result;
	}
}
