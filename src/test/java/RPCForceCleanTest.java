/*
 * Tests RPCForceClean both as a child java process and through direct calls on an instance.
 * Helpers build an install folder with Configuration and Logs inside a JUnit temporary folder,
 * write a BackupConfiguration.xml naming the destination, and write BackupInfo history files. run
 * launches the program and returns its exit code. Each test builds its own install, but runs
 * within one test see the files that earlier runs left. Exit statuses are read modulo 256, so 256
 * - 4 is how an exit of -4 shows up.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.BasicFileAttributes;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs RPCForceClean as its user does: a child java process on target/classes with stubs/ first
 * on PATH, on an install folder and destination made in a temporary folder.
 */
public class RPCForceCleanTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	private File install() throws Exception {
		File install = temp.newFolder("install");
		new File(install, "Configuration").mkdir();
		new File(install, "Logs").mkdir();
		return install;
	}

	/**
	 * Returns the destination without creating it; tests create it by writing files into it, or
	 * leave it missing.
	 */
	private File destination(File install, String name) throws Exception {
		File destination = new File(temp.getRoot(), name);
		write(new File(install, "Configuration/BackupConfiguration.xml"),
				"<BackupConfiguration Destination=\"" + destination + "\" />");
		return destination;
	}

	/**
	 * The tests expect this file to be the only entry left in a cleared destination, so its
	 * presence changes what a clean produces.
	 */
	private void leaveDesktopIni(File install) throws Exception {
		write(new File(install, "Logs/ClearRDXMediaLogs/desktop.ini"), "[.ShellClassInfo]");
	}

	private static void write(File file, String text) throws Exception {
		file.getParentFile().mkdirs();
		Files.writeString(file.toPath(), text);
	}

	/**
	 * Writes BackupHistory/BackupInfo<session>.xml, so calling it again with the same session
	 * number replaces the earlier record, as the check test does.
	 */
	private static File backupInfo(File install, int session, String status, String jobID,
			File backupDest, long scheduledTime) throws Exception {
		File info = new File(install, "BackupHistory/BackupInfo" + session + ".xml");
		write(info, "<BackupInfo>\n\t<BackupStatus Status=\"" + status + "\" />\n\t<Backup ID=\""
				+ jobID + "\" BackupType=\"Full\" BackupDest=\"" + backupDest
				+ "\" BMRFlag=\"0\" ScheduledTime=\"" + scheduledTime
				+ "\" EncryptType=\"0\" />\n</BackupInfo>\n");
		return info;
	}

	/**
	 * The install path gets a trailing separator, and the working directory is the temporary root,
	 * so a relative Destination such as "rdx" resolves to temp/rdx.
	 */
	private int run(File install, String... more) throws Exception {
		List<String> command = new ArrayList<>(Arrays.asList(
				System.getProperty("java.home") + "/bin/java", "-cp",
				new File("target/classes").getAbsolutePath(), "RPCForceClean",
				install.getPath() + File.separator));
		command.addAll(Arrays.asList(more));
		ProcessBuilder pb = new ProcessBuilder(command).directory(temp.getRoot()).inheritIO();
		// Placing stubs first means commands the program runs, such as cmd, resolve to the stub
		// scripts rather than real system tools.
		pb.environment().put("PATH", new File("stubs").getAbsolutePath()
				+ File.pathSeparator + System.getenv("PATH"));
		return pb.start().waitFor();
	}

	@Test
	public void forceCleanEmptiesDestinationButKeepsDesktopIni() throws Exception {
		File install = install();
		File destination = destination(install, "rdx");
		write(new File(destination, "a.txt"), "a");
		write(new File(destination, "sub/deeper/b.txt"), "b");
		leaveDesktopIni(install);

		assertEquals(0, run(install));
		assertArrayEquals(new String[] { "desktop.ini" }, destination.list());
		File[] logs = new File(install, "Logs/ClearRDXMediaLogs")
				.listFiles((dir, name) -> name.endsWith(".txt"));
		assertEquals(1, logs.length);
		assertTrue(Files.readString(logs[0].toPath()).contains("RDX Media clear sts is: 0"));
	}

	@Test
	public void forceCleanWithoutConfigurationOrOfShortPathWithoutDesktopIni() throws Exception {
		File install = install();
		File kept = new File(install, "Configuration/kept.txt");
		write(kept, "kept");
		// With no BackupConfiguration.xml the run exits with -4 and leaves existing Configuration
		// content in place.
		assertEquals(256 - 4, run(install));
		assertTrue(kept.exists());

		// A relative destination with no desktop.ini to copy is cleared to a completely empty
		// folder.
		write(new File(install, "Configuration/BackupConfiguration.xml"),
				"<BackupConfiguration Destination=\"rdx\" />");
		File destination = new File(temp.getRoot(), "rdx");
		write(new File(destination, "a.txt"), "a");
		assertEquals(0, run(install));
		assertArrayEquals(new String[0], destination.list());
	}

	@Test
	public void publicCalls() throws Exception {
		File install = install();
		RPCForceClean cleaner = new RPCForceClean(install.getPath() + File.separator);
		File finished = backupInfo(install, 1, "Finished", "1", install, 0);
		File failed = backupInfo(install, 2, "Failed", "1", install, 0);
		assertTrue(cleaner.isBackupSuccessful(finished.getPath()));
		assertFalse(cleaner.isBackupSuccessful(failed.getPath()));
		assertFalse(cleaner.isBackupSuccessful(new File(install, "none.xml").getPath()));

		File timed = new File(install, "timed.xml");
		write(timed, "<BackupInfo>\n\t<BackupLocalTime>2026-03-04 05:06:07</BackupLocalTime>\n");
		// BackupLocalTime is read as local time in the default zone, so 2026-03-04 05:06:07 yields
		// that instant's epoch millis; a file without the element yields -1.
		assertEquals(LocalDateTime.of(2026, 3, 4, 5, 6, 7).atZone(ZoneId.systemDefault())
				.toInstant().toEpochMilli(),
				cleaner.getTimeStampFromBackupInfoXml(timed.getPath()));
		assertEquals(-1, cleaner.getTimeStampFromBackupInfoXml(finished.getPath()));

		File made = new File(install, "made by cmd");
		// The stub is given by its absolute path, so this call does not depend on the PATH of the
		// test JVM.
		cleaner.executecmd(new File("stubs/cmd").getAbsolutePath() + " /c md \"" + made + "\"");
		assertTrue(made.isDirectory());
		cleaner.closeWriteStream();
	}

	@Test
	public void checkKeepsDestinationHoldingLatestFullBackupElseClearsIt() throws Exception {
		File install = install();
		File destination = destination(install, "rdx");
		File session = new File(destination, "VStore/S00000000001042");
		session.mkdirs();
		// The session folder's creation time serves as ScheduledTime, so the Finished record for
		// job 1042 matches the folder on disk.
		long made = Files.readAttributes(session.toPath(),
				BasicFileAttributes.class).creationTime().toMillis();
		leaveDesktopIni(install);
		backupInfo(install, 1, "Finished", "1042", destination, made);
		backupInfo(install, 2, "Failed", "43", new File(temp.getRoot(), "gone"), made);

		assertEquals(0, run(install, "-check"));
		assertTrue(session.isDirectory());

		// Moving ScheduledTime an hour (3600000 ms) before the folder's creation breaks that
		// match, and the next check clears the destination down to desktop.ini.
		backupInfo(install, 1, "Finished", "1042", destination, made - 3600000);
		assertEquals(0, run(install, "-check"));
		assertArrayEquals(new String[] { "desktop.ini" }, destination.list());
	}

	@Test
	public void checkWithoutBackupHistoryClearsElseWithNoReachableDestinationGivesMinus3()
			throws Exception {
		File install = install();
		File destination = destination(install, "rdx");
		write(new File(destination, "a.txt"), "a");
		assertEquals(0, run(install, "-check"));
		assertArrayEquals(new String[0], destination.list());

		// The delete succeeds because the first check left the folder empty; afterwards the only
		// history entry names a missing folder, and the run exits with -3.
		destination.delete();
		backupInfo(install, 1, "Finished", "42", new File(temp.getRoot(), "gone"), 0);
		assertEquals(256 - 3, run(install, "-check"));
	}
}
