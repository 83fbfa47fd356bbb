/*
 * Connects and logs in to an FTP server with Apache Commons Net, then downloads one named file
 * from a remote directory into a local directory within a time limit. The constructor connects at
 * once but only logs failures, so isLogin is how a caller tells whether the connection is usable.
 * downLoadFile runs ftpDownload on its own single-thread executor and waits for it. ftpDownload
 * logs out and disconnects the shared client when it finishes, so an instance holds a live
 * connection for one download attempt only.
 */
package com.cyvolio.xlcommons.util.ftp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FtpClient {

	private static final Logger LOG = LoggerFactory
			.getLogger(FtpClient.class);

	private FTPClient client;

	/**
	 * Set to true only after the login reply was positive and passive mode was entered; it stays
	 * false if init throws.
	 */
	private boolean isLogin = false;

	public boolean isLogin() {
		return isLogin;
	}

	public FtpClient(String url, int port, String username, String password) {
		try {
			init(url, port, username, password);
		} catch (Exception e) {
			LOG.error("url:{},login fail!throws Exception:",
					new Object[] { url, e });
		}
	}

	private void init(String url, int port, String username, String password)
			throws Exception {
		LOG.info("connecting ftp,url:{},port:{},username:{}",
				new Object[] { url, port, username });
		client = new FTPClient();
		client.connect(url, port);
		client.login(username, password);
		// The reply code read here is the one from the login command, so a rejected login lands in
		// this branch and ends in a disconnect and an exception.
		if (!FTPReply.isPositiveCompletion(client.getReplyCode())) {
			client.disconnect();
			LOG.error("FTPClient connect fail!,replyCode:{}",
					client.getReplyCode());
			throw new Exception("FTPClient connect fail!,replyCode:"
					+ client.getReplyCode());
		}
		client.enterLocalPassiveMode();
		isLogin = true;

		if (LOG.isDebugEnabled()) {
			LOG.debug("FTPClient connect success!");
		}
	}
	
	/**
	 * Returns the result of retrieving the listed file whose name equals fileName exactly; if no
	 * entry matches, it returns false.
	 */
	private boolean ftpDownload(String remotePath, String fileName,
			String localPath) throws Exception {
		boolean downloadRes = false;
		LOG.info(
				"downloading file from remotePath:{},fileName:{},localPath:{}",
				new Object[] { remotePath, fileName, localPath });
		try {

			client.changeWorkingDirectory(remotePath);
			FTPFile[] fileList = client.listFiles();
			if (fileList.length <= 0) {
				LOG.error("remotePath:{},does not contains any file!", remotePath);
				return false;
			}
			for (FTPFile file : fileList) {

				if (file.getName().equals(fileName)) {

					File localFile = new File(localPath + "/" + file.getName());
					OutputStream os = new FileOutputStream(localFile);

					downloadRes = client.retrieveFile(file.getName(), os);
					os.close();
				}
			}

			// The logout and the disconnect in the finally block close the shared client even when
			// the listing or the transfer throws.
			client.logout();
		} finally {
			if (client.isConnected()) {
				client.disconnect();
			}
		}
		return downloadRes;
	}

	/**
	 * timeout is in seconds; a timeout, interruption or any exception from ftpDownload is logged
	 * and gives false.
	 */
	public boolean downLoadFile(final String remotePath,
			final String fileName, final String localPath, int timeout) {
		boolean downLoadRes = false;
		Callable<Boolean> task = new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				return ftpDownload(remotePath, fileName, localPath);
			}
		};
		ExecutorService pool = Executors.newSingleThreadExecutor();
		Future<Boolean> future = pool.submit(task);

		try {
			downLoadRes = future.get(timeout, TimeUnit.SECONDS);
		} catch (Exception e) {
			LOG.error("FTPClient download fail!,throws Exception:", e);
		}
		// shutdownNow interrupts the worker if it is still running after a timeout, and the pool
		// made for this call is dropped.
		pool.shutdownNow();
		return downLoadRes;
	}
}
