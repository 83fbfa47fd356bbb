/*
 * Checks FtpClient against an in-memory FTP server that is built fresh for each test and holds one
 * file, /home/data/a.txt, and an empty directory, /home/empty. Each test logs in through login(),
 * which connects to the port the server actually bound. It then downloads into a JUnit temporary
 * folder and checks either the copied content or a false result.
 */
package com.cyvolio.xlcommons.util.ftp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.mockftpserver.fake.FakeFtpServer;
import org.mockftpserver.fake.UserAccount;
import org.mockftpserver.fake.filesystem.DirectoryEntry;
import org.mockftpserver.fake.filesystem.FileEntry;
import org.mockftpserver.fake.filesystem.UnixFakeFileSystem;

public class FtpClientTest {

	@Rule
	public TemporaryFolder local = new TemporaryFolder();

	private FakeFtpServer server;

	@Before
	public void startServer() {
		UnixFakeFileSystem fileSystem = new UnixFakeFileSystem();
		fileSystem.add(new FileEntry("/home/data/a.txt", "hello ftp"));
		fileSystem.add(new DirectoryEntry("/home/empty"));
		server = new FakeFtpServer();
		// Port 0 lets the fake server pick a free port, and login() reads that port back, so
		// login() only works after start().
		server.setServerControlPort(0);
		server.setFileSystem(fileSystem);
		server.addUserAccount(new UserAccount("user", "pass", "/home"));
		server.start();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	private FtpClient login(String password) {
		return new FtpClient("127.0.0.1", server.getServerControlPort(), "user", password);
	}

	@Test
	public void downloadsFile() throws Exception {
		FtpClient client = login("pass");
		assertTrue(client.isLogin());
		assertTrue(client.downLoadFile("/home/data", "a.txt", local.getRoot().getPath(), 10));
		assertEquals("hello ftp", new String(Files.readAllBytes(new File(local.getRoot(), "a.txt").toPath())));
	}

	@Test
	public void failsOnWrongPasswordOnFolderWithoutFilesAndOnMissingFile() {
		FtpClient client = login("wrong");
		assertFalse(client.isLogin());
		assertFalse(client.downLoadFile("/home/data", "a.txt", local.getRoot().getPath(), 10));
		// These downloads use fresh clients with the right password. Their false results therefore
		// come from the empty folder and the missing b.txt, not from the failed login above.
		assertFalse(login("pass").downLoadFile("/home/empty", "a.txt", local.getRoot().getPath(), 10));
		assertFalse(login("pass").downLoadFile("/home/data", "b.txt", local.getRoot().getPath(), 10));
	}
}
