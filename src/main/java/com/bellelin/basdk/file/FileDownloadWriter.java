/*
 * Appends downloaded bytes to a file and tracks how many have been written against an expected
 * total. Call open, then write any number of times, then close. setTotalSize must be called before
 * getProgress or isComplete give a meaningful figure. The name, url, remark and status fields are
 * plain metadata kept beside the transfer.
 */
package com.bellelin.basdk.file;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class FileDownloadWriter {
	private int status = 0;
	
	private long totalSize;
	private long writtenSize = 0;
	
	private String fileName;
	private String url;
	private String remark;
	
	private OutputStream stream;
	
	public void open(File file) {
		try {
			// Append mode keeps bytes already in the file. writtenSize counts only bytes written
			// through this object. If opening fails, the error is printed, stream stays null and
			// later writes are dropped.
			this.stream = new FileOutputStream(file, true);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	public void write(byte[] buffer) {
		if(stream != null) {
			try {
				stream.write(buffer);
				writtenSize += buffer.length;
				// Each buffer is flushed at once, and a write failure is rethrown unchecked.
				stream.flush();
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}
	}
	
	public void close() {
		if(stream != null) {
			try {
				stream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	
	public int getProgress() {
		// Multiplies before dividing to keep precision in long arithmetic. Example: 512 of 2048
		// bytes gives 51200/2048 = 25.
		return (int) (writtenSize * 100 / totalSize);
	}
	
	public boolean isComplete() {
		return writtenSize >= totalSize;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setTotalSize(long totalSize) {
		this.totalSize = totalSize;
	}

}
