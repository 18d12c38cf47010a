/*
 * Command-line tool that empties a backup destination folder but keeps a few marker files. main
 * opens a timestamped log under the installation path. It then either clears the configured
 * destination at once, or with -check first reads the backup history to decide whether clearing is
 * needed. Clearing moves BackupDestination.ico, NodeInfo, BackupDev.sig and desktop.ini into the
 * log folder, deletes the destination's contents, recreates the folder, puts the files back and
 * marks the folder read-only. All methods log through the shared pw field, and the exit code is
 * the status of the clear.
 */
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.BasicFileAttributeView;
import java.nio.file.attribute.BasicFileAttributes;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.StringTokenizer;

public class RPCForceClean {

	/**
	 * Log writer shared by every method; it stays null when the no-argument constructor is used or
	 * the log file cannot be opened, and only some methods check for null before logging.
	 */
	PrintWriter pw = null;

	public RPCForceClean() {

	}

	/**
	 * The log name comes from the pattern yyyy-MM-dd HH:mm:ss with spaces turned to underscores
	 * and colons to hyphens, giving yyyy-MM-dd_HH-mm-ss.txt, a name Windows accepts. mkdir creates
	 * only the last folder, so the Logs folder must already exist.
	 */
	public RPCForceClean(String D2DinstallationPath) {
		// log file is named after the current date and time
		DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = new Date();
		String tempfileName = dateFormat.format(date);
		tempfileName = tempfileName.replaceAll(" ", "_");
		tempfileName = tempfileName.replaceAll(":", "-");
		String logFileName = D2DinstallationPath + "/Logs/ClearRDXMediaLogs/"
				+ tempfileName + ".txt";
		new File(D2DinstallationPath + "/Logs/ClearRDXMediaLogs").mkdir();
		try {
			pw = new PrintWriter(new OutputStreamWriter(new FileOutputStream(
					logFileName)));
			pw.println("D2D installation path is: " + D2DinstallationPath);
			System.out.println("RDX force clean: " + D2DinstallationPath);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Moves a file or folder with cmd move /Y and judges success only by whether the destination
	 * exists afterwards: 0 if it does, -2 if not. The text output of move is only logged. quoted
	 * throws IllegalArgumentException for a path that contains a quote or a control character.
	 */
	private int moveFiles(String source, String destination) {
		String copycommand = "cmd /c move /Y " + quoted(source) + " "
				+ quoted(destination);
		String fileName = (new File(source)).getName();
		// An existing destination is deleted first, so the existence check below reflects this
		// move and not a leftover.
		if ((new File(destination)).exists()) {
			pw.println("deletign \"" + destination + "//" + fileName + "\"");
			(new File(destination)).delete();
		}
		String result = executecmd(copycommand);
		pw.println("move result is: " + result);
		pw.println("file we are looking for is: " + destination);

		if (!(new File(destination)).exists()) {
			if (pw != null) {
				pw.println("Failed to preseve the  the file using the command "
						+ copycommand);
			} else {
				System.out
						.println("Failed to preseve the file using the command  "
								+ copycommand);
			}
			return -2;
		} else {
			if (pw != null) {
				pw.println("successfully preserved the file using the command  "
						+ copycommand);
			} else {
				System.out
						.println("successfully preserved the file using the command  "
								+ copycommand);
			}
		}
		return 0;
	}

	/**
	 * path is the destination to clear and d2dpath the installation path, which must end with a
	 * separator because "Logs\\..." is appended directly. The order is: park marker files, map a
	 * volume GUID path, park desktop.ini, delete, recreate, restore, set +R, unmount. It returns
	 * the first nonzero moveFiles result, -2 if desktop.ini cannot be parked or restored, or 0.
	 */
	private int clearBackupDestination(String path, String d2dpath) {
		String cmd1 = "", tempPath = "", mountPath = "", tempMountPath = "";
		int copyResult = 0;

		// Each marker file is parked only if present; a failed move returns before anything is
		// deleted, so the destination is left intact.
		if (new File(path + "\\BackupDestination.ico").exists()) {
			copyResult = moveFiles(path + "\\BackupDestination.ico", d2dpath
					+ "Logs\\ClearRDXMediaLogs\\BackupDestination.ico");
			if (copyResult != 0) {
				return copyResult;
			}
		}

		if (new File(path + "\\NodeInfo").exists()) {
			copyResult = moveFiles(path + "\\NodeInfo", d2dpath
					+ "Logs\\ClearRDXMediaLogs\\NodeInfo");

			if (copyResult != 0) {
				return copyResult;
			}
		}

		if (new File(path + "\\BackupDev.sig").exists()) {
			copyResult = moveFiles(path + "\\BackupDev.sig", d2dpath
					+ "Logs\\ClearRDXMediaLogs\\BackupDev.sig");

			if (copyResult != 0) {
				return copyResult;
			}
		}

		// Volume GUID paths such as \\?\Volume{...}\dir are first mounted on a temporary folder.
		// Everything after the volume root is then addressed through that mount point.
		if (path.startsWith("\\\\?\\Volume")) {
			// Example: for \\?\Volume{id}\Backups\Node, splitting on "Volume" gives "\\?\" and
			// "{id}\Backups\Node". Splitting the second part on backslashes gives "{id}", so
			// tempPath is \\?\Volume{id}\ and mountPath becomes the temp folder plus
			// "\Backups\Node".
			String[] path1 = path.split("Volume");
			String[] path2 = path1[1].split("\\\\");
			tempPath = new StringBuilder(path1[0]).append("Volume")
					.append(path2[0]).append("\\").toString();
			tempMountPath = new StringBuilder(d2dpath).append(
					"Logs\\ClearRDXMediaLogs\\temp").toString();
			String cmd2 = new StringBuilder("cmd /c md ")
					.append(quoted(tempMountPath)).toString();
			// md creates the temp folder, and mountvol then attaches the volume root to it so
			// ordinary paths can reach the files.
			executecmd(cmd2);
			executecmd(new String[] { "mountvol", tempMountPath, tempPath });
			mountPath = tempMountPath
					+ "\\"
					+ path.substring(tempPath.length(), path.length()); // replace backup path with tempMountPath
		} else {
			mountPath = path;
		}

		// desktop.ini is copied with xcopy: /H includes hidden files and /Y suppresses the
		// overwrite prompt. Any stale copy in the log folder is deleted first, so the existence
		// check afterwards proves this copy worked. The original is removed later together with
		// the rest of the folder.
		if (new File((mountPath + "\\desktop.ini")).exists()) {
			if ((new File(d2dpath + "/Logs/ClearRDXMediaLogs/desktop.ini"))
					.exists()) {
				(new File(d2dpath + "/Logs/ClearRDXMediaLogs/desktop.ini"))
						.delete();
			}
			// cmd1 is built only for the log; the array form below is what actually runs.
			cmd1 = new StringBuilder("cmd /c xcopy ").append("\"")
					.append(mountPath).append("\\desktop.ini\" ").append("\"")
					.append(d2dpath).append("\\Logs\\ClearRDXMediaLogs\"")
					.append(" /H /Y").toString();
			System.out
					.println(new StringBuilder(
							"going to move desktop.ini using the command ")
							.append(cmd1).toString());
			pw.println(new StringBuilder(
					"going to move desktop.ini using the command ").append(cmd1)
					.toString());
			String xcopyResult = executecmd(new String[] { "xcopy",
					mountPath + "\\desktop.ini",
					d2dpath + "\\Logs\\ClearRDXMediaLogs", "/H", "/Y" });
			pw.println(new StringBuilder("result of moving desktop.ini is: ")
					.append(xcopyResult).toString());

			if (!(new File(d2dpath + "/Logs/ClearRDXMediaLogs/desktop.ini"))
					.exists()) {
				pw.println("Could not move desktop.ini");
				return -2;
			}
			pw.println("Successfully moved the desktop.ini");
		}

		// This command string is only logged; the deletion itself is done by deleteFiles.
		String cmd = "cmd /c rmdir /S /Q " + path;
		if (pw != null) {
			pw.println("Going to delete using the command " + cmd);
		} else {
			System.out.println("Going to delete using the command " + cmd);
		}

		String result = null;

		// deleteFiles removes the contents but keeps the folder at path, and mkdirs below makes
		// sure the folder exists again either way.
		deleteFiles(path);

		pw.println("Destination cleanup is done");
		
		try {
			Thread.sleep(5000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		//Recreate the Destination
		(new File(path)).mkdirs();
		
		try {
			Thread.sleep(5000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		// Restores the parked files in the same order; moveFiles returns -2 here too if a file
		// does not arrive.
		if (new File(d2dpath
				+ "\\Logs\\ClearRDXMediaLogs\\BackupDestination.ico").exists()) {
			copyResult = moveFiles(d2dpath
					+ "\\Logs\\ClearRDXMediaLogs\\BackupDestination.ico", path
					+ "\\BackupDestination.ico");
			if (copyResult != 0) {
				return copyResult;
			}
		}

		if (new File(d2dpath + "\\Logs\\ClearRDXMediaLogs\\NodeInfo").exists()) {
			copyResult = moveFiles(d2dpath + "\\Logs\\ClearRDXMediaLogs\\NodeInfo", path
					+ "\\NodeInfo");

			if (copyResult != 0) {
				return copyResult;
			}
		}

		if (new File(d2dpath
				+ "\\Logs\\ClearRDXMediaLogs\\BackupDev.sig").exists()) {
			copyResult = moveFiles(d2dpath
					+ "\\Logs\\ClearRDXMediaLogs\\BackupDev.sig", path
					+ "\\BackupDev.sig");

			if (copyResult != 0) {
				return copyResult;
			}
		}

		// The file is copied back into mountPath but checked at path; for a volume GUID path both
		// refer to the same folder through the mount.
		if ((new File(d2dpath + "/Logs/ClearRDXMediaLogs/desktop.ini")).exists()) {
			cmd1 = new StringBuilder("cmd /c xcopy ").append("\"")
					.append(d2dpath + "Logs\\ClearRDXMediaLogs\\desktop.ini")
					.append("\" ").append("\"").append(mountPath).append("\"")
					.append(" /H /Y").toString();
			System.out
					.println(new StringBuilder(
							"going to move desktop.ini using the command ")
							.append(cmd1).toString());
			pw.println(new StringBuilder(
					"going to move desktop.ini using the command ").append(cmd1)
					.toString());
			String xcopyResult = executecmd(new String[] { "xcopy",
					d2dpath + "Logs\\ClearRDXMediaLogs\\desktop.ini", mountPath,
					"/H", "/Y" });
			pw.println(new StringBuilder("result of moving desktop.ini is: ")
					.append(xcopyResult).toString());

			if (!(new File(path + "/desktop.ini")).exists()) {
				pw.println("Could not move desktop.ini");
				return -2;
			}
			pw.println("Successfully moved the desktop.ini");
		}

		// As with desktop.ini, cmd is only logged and the attrib call uses the array form.
		cmd = new StringBuilder("cmd /c attrib +R ").append("\"")
				.append(mountPath).append("\"").toString();
		pw.println(new StringBuilder(
				"Going to set the +R attribute using hte command ")
				.append(cmd).toString());
		result = executecmd(new String[] { "attrib", "+R", mountPath });
		pw.println(new StringBuilder("Result of attrib chage is ")
				.append(result).toString());

		// Removes the temporary mount point; this is reached only when every earlier step returned
		// no error.
		if (path.startsWith("\\\\?\\Volume")) {
			executecmd(new String[] { "mountvol", tempMountPath, "/d" });
		}
		return 0;
	}

	/**
	 * Depth-first: a subfolder's contents are deleted before the subfolder itself, because
	 * File.delete cannot remove a folder that is not empty. Each delete result is logged.
	 */
	private void deleteFiles(String path) {
		File file = new File(path);
		if(file.exists()) {
			for(File fileToDelete : file.listFiles()) {
				if(fileToDelete.isDirectory()) {
					deleteFiles(fileToDelete.getAbsolutePath());
					pw.println(String.format("Deleting file %s : %s " ,fileToDelete, fileToDelete.delete()));
				}
				pw.println(String.format("Deleting file %s : %s " ,fileToDelete, fileToDelete.delete()));
			}
		}
	}
	
	/**
	 * Decides whether the destination holds the current full backup and clears it if not. It finds
	 * the highest N among BackupInfoN.xml files, then walks from N down to 0 to the first file
	 * with a Finished status. It reads that file's BackupType="Full" line and compares the full
	 * backup's session folder with that line's ScheduledTime.
	 */
	private int clearRDXMedia(String D2DinstallationPath)
	{
		String rdxLocation;
		String sesNoFromFileName = "", backupDestination = "", timeFromxml;
		File path;
		int sesNo;

		rdxLocation = getBackupDestination(D2DinstallationPath
				+ "/Configuration/BackupConfiguration.xml");

		pw.println("backup destination from backupConfiguration.xml is: "
				+ rdxLocation);

		String BackupHistory = D2DinstallationPath + "/BackupHistory";

		File[] sessions = new File(BackupHistory).listFiles();

		int latestSession = 0;

		String data = "";
		BufferedReader br = null;

		if (sessions != null && sessions.length > 0) {
			// find the highest session number among the BackupInfo*.xml files
			for (File sessionFile : sessions) {
				String fileName = sessionFile.getName();
				if (fileName.startsWith("BackupInfo")
						&& fileName.endsWith(".xml")) {
					// substring(10) drops "BackupInfo", so BackupInfo12.xml gives "12.xml" and
					// then 12. A non-numeric middle throws NumberFormatException, which is not
					// caught here.
					sesNoFromFileName = fileName.substring(10);
					sesNoFromFileName = sesNoFromFileName.substring(0,
							sesNoFromFileName.indexOf(".xml"));
					sesNo = Integer.parseInt(sesNoFromFileName);
					pw.println("Checking session: " + fileName + "; sesno: "
							+ sesNo);
					if (latestSession < sesNo) {
						latestSession = sesNo;
					}
				}
			}
		}
		String latestSessionPath = BackupHistory + "/BackupInfo" + latestSession
				+ ".xml";
		pw.println("latest backup session file: " + latestSessionPath);
		// If no BackupInfo files exist, latestSession is 0 and only BackupInfo0.xml is tried. A
		// missing file makes isBackupSuccessful return false, so the loop moves on.
		for (int ses = latestSession; ses >= 0; ses--) {
			String sessionFileUnderTest = BackupHistory + "/BackupInfo" + ses
					+ ".xml";
			pw.println("currently verifying: " + sessionFileUnderTest);

			if (!isBackupSuccessful(sessionFileUnderTest)) {
				pw.println(sessionFileUnderTest
						+ " does not belongs to a successful job. so going to check the next session");
			} else {
				try {
					br = new BufferedReader(new InputStreamReader(
							new FileInputStream(sessionFileUnderTest)));
					while ((data = br.readLine()) != null) {

						if (data.contains("BackupType=\"Full\"")) {
							// Takes the first "ID" on the line; +4 skips ID=" so ID="7" gives the
							// job ID 7.
							int index = data.indexOf("ID");
							// The job ID runs from after ID=" to the closing quote.
							String jobID = data.substring(index + 4,
									data.indexOf("\"", index + 4)); // job ID of the full backup
							// +12 skips BackupDest=" (twelve characters), and the value ends just
							// before " BMRFlag.
							backupDestination = data.substring(data
									.indexOf("BackupDest") + 12, data
									.indexOf("\" BMRFlag"));

							pw.println("backup destination obtained is: "
									+ backupDestination);
							path = new File(backupDestination);

							// verify that there is atleast full backup session
							// of this backup job in this backup destination
							if (!path.exists()) {
								pw.println("The current latest full backup destination is not accessible. that means the current backup destination is the new RDX media; so lets continue to clear the rdx");
								if ((new File(rdxLocation).exists())) {
									return clearBackupDestination(rdxLocation,
											D2DinstallationPath);
								} else {
									pw.println("Current backup destination is not accessbile.");
									return -3;
								}
							} else {
								String backupDestPath = backupDestination
										+ "/VStore";
								File[] sessionFolders = new File(backupDestPath)
										.listFiles();
								if (sessionFolders == null
										|| sessionFolders.length == 0) {
									// An empty or unreadable VStore folder is left untouched and
									// returns 0.
									pw.println("Found that the current backup destination is empty. so not cleaning it");
									return 0;
								} else {
									for (File sessionFolder : sessionFolders) {
										pw.println("verifying the session path: "
												+ sessionFolder);
										String fName = sessionFolder.getName();

										pw.println("verifying the session path: "
												+ fName);

										// A session folder matches when it starts with S0 and ends
										// with "000" plus the job ID; for job ID 7 the name must
										// end in 0007.
										if (fName.startsWith("S0")
												&& fName.endsWith("000"
														+ jobID)) {
											timeFromxml = data
													.substring(data
															.indexOf("ScheduledTime=\"")
															+ "ScheduledTime=\""
																	.length(),
															data.indexOf("\" EncryptType"));
											long scheduledTime = Long
													.parseLong(timeFromxml);

											long sessionCreationTime = getFileCreationTime(sessionFolder
													.getAbsolutePath());
											pw.println("Time stamp (in milli seconds) of last full backup from xml "
													+ sessionFileUnderTest
													+ " is " + scheduledTime);
											pw.println("Time stamp (in milli seconds) of last full backup session "
													+ sessionFolder.getAbsolutePath()
													+ " is " + sessionCreationTime);

											// 180000 ms is a three-minute tolerance. For example,
											// scheduled 1000000 and created 1150000 differ by
											// 150000, so the destination is kept. A creation time
											// of 0 from a failed read is far outside this for any
											// later scheduled time, so the destination is cleaned.
											if (Math.abs(scheduledTime - sessionCreationTime) <= 180000) {
												pw.println("Found that the current backup destination is having the latest full backup. so not cleaning it");
												return 0;
											} else {
												pw.println("Found that the current backup destination is having the latest full backup but not of the correct time stamp so going to clean it");

												return clearBackupDestination(
														rdxLocation,
														D2DinstallationPath);
											}
										}
									}
									pw.println("could not find the latest full backup session in the current backup destination");
									return clearBackupDestination(rdxLocation,
											D2DinstallationPath);
								}
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		// Reached when no successful session was found or the successful one had no Full line.
		pw.println("Found that current backup destination is not having the latest full backup. so cleaning it");
		return clearBackupDestination(rdxLocation, D2DinstallationPath);
	}

	/**
	 * Unconditional clear; the configuration path is built by direct concatenation, so the
	 * installation path must end with a separator.
	 */
	private int forceCleanRDXMedia(String D2DinstallationPath) {
		String rdxLocation = getBackupDestination(D2DinstallationPath
				+ "Configuration/BackupConfiguration.xml");
		pw.println("backup destination from backupConfiguration.xml is: "
				+ rdxLocation);
		int clrSts = clearBackupDestination(rdxLocation, D2DinstallationPath);
		pw.println("RDX Media clear sts is: " + clrSts);
		return clrSts;
	}

	/**
	 * Scans trimmed lines for BackupStatus Status="Finished"; a missing or unreadable file gives
	 * false and the error is logged.
	 */
	public boolean isBackupSuccessful(String sessionFileUnderTest) {

		BufferedReader br = null;

		try {
			br = new BufferedReader(new InputStreamReader(new FileInputStream(
					sessionFileUnderTest)));
			String data = "";
			while ((data = br.readLine()) != null) {
				data = data.trim();
				if (data.contains("BackupStatus Status=\"Finished\"")) {
					return true; // returns true when session belongs to a
									// sucessful backup job
				}
			}

		} catch (Exception e) {
			pw.println(e.toString());
		} finally {
			try {
				if (br != null)
					br.close();
			} catch (IOException ex) {
				pw.println(ex.getMessage());
			}
		}

		return false;
	}

	/**
	 * Returns the first BackupLocalTime value parsed as yyyy-MM-dd HH:mm:ss in the default time
	 * zone, in milliseconds, or -1 if the value is absent or cannot be parsed.
	 */
	public long getTimeStampFromBackupInfoXml(String sessionFileUnderTest) {

		BufferedReader br = null;

		try {
			br = new BufferedReader(new InputStreamReader(new FileInputStream(
					sessionFileUnderTest)));
			String data = "";
			while ((data = br.readLine()) != null) {
				data = data.trim();
				if (data.contains("<BackupLocalTime>")) {
					String timeFromxml = data
							.substring(
									data.indexOf("<BackupLocalTime>")
											+ "<BackupLocalTime>".length(),
									data.indexOf("</BackupLocalTime>"));
					pw.println("time stamp from xml " + timeFromxml);
					SimpleDateFormat sdf = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					Date date = sdf.parse(timeFromxml);
					return date.getTime();
				}
			}

		} catch (Exception e) {
			pw.println(e.toString());
		} finally {
			try {
				if (br != null)
					br.close();
			} catch (IOException ex) {
				pw.println(ex.getMessage());
			}
		}
		return -1;
	}

	/**
	 * Returns the value of the first Destination=" attribute found; +13 skips Destination=" and
	 * the value runs to the next quote. Returns null if no line matches; a read failure closes the
	 * log and exits the process with -4.
	 */
	private String getBackupDestination(String backupConfig) {

		String data = "";
		BufferedReader br = null;
		try {
			br = new BufferedReader(new InputStreamReader(new FileInputStream(
					backupConfig)));
			while ((data = br.readLine()) != null) {
				if (data.indexOf("Destination=\"") != -1) {
					String remainder = data.substring(data
							.indexOf("Destination=") + 13);
					return remainder.substring(0, remainder.indexOf("\""));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			System.out
					.println("Could not get backup destination path from "
							+ backupConfig);
			if (pw != null) {
				pw.println("Could not get backup destination path from "
						+ backupConfig);
				pw.close();
			}
			System.exit(-4);
		} finally {
			try {
				if (br != null)
					br.close();
			} catch (IOException ex) {
				pw.println(ex.getMessage());
			}
		}
		return null;
	}

	/**
	 * A quote inside the path would end the quoted argument early, and control characters are
	 * rejected too, so such paths are refused instead of being wrapped.
	 */
	private static String quoted(String path) {
		for (int i = 0; i < path.length(); i++) {
			char c = path.charAt(i);
			if (c == '"' || c < 0x20) {
				throw new IllegalArgumentException("Invalid path: " + path);
			}
		}
		return "\"" + path + "\"";
	}

	/**
	 * StringTokenizer splits on whitespace only, so quote characters stay inside tokens rather
	 * than grouping words. The tokens are passed on as separate arguments.
	 */
	public String executecmd(String cmd) {
		StringTokenizer st = new StringTokenizer(cmd);
		String[] cmdarray = new String[st.countTokens()];
		for (int i = 0; i < cmdarray.length; i++) {
			cmdarray[i] = st.nextToken();
		}
		return executecmd(cmdarray);
	}

	/**
	 * Reads stdout to the end, then stderr, then waits, and returns both joined by a newline. It
	 * returns null if exec fails or stdout cannot be read. The exit code is not returned, so
	 * callers judge success by checking the files afterwards.
	 */
	private String executecmd(String[] cmdarray) {
		Process p = null;
		BufferedReader cmdInput = null;
		BufferedReader cmdError = null;
		String result = null;
		StringBuffer cmdOutputbuffer = new StringBuffer();
		StringBuffer cmdErrorbuffer = new StringBuffer();
		try {
			p = Runtime.getRuntime().exec(cmdarray);
			cmdInput = new BufferedReader(new InputStreamReader(
					p.getInputStream()));
			cmdError = new BufferedReader(new InputStreamReader(
					p.getErrorStream()));
			String cmdout = "";
			try {
				while ((cmdout = cmdInput.readLine()) != null) {
					cmdOutputbuffer.append(cmdout);
					cmdOutputbuffer.append("\n");
				}
			} catch (Exception err) {
				System.out.println(new StringBuilder(
						"some exception in reading cmd output").append(err)
						.toString());
				return null;
			}
			try {
				while ((cmdout = cmdError.readLine()) != null) {
					cmdErrorbuffer.append(cmdout);
					cmdErrorbuffer.append("\n");
				}
			} catch (Exception error) {
				System.out.println(new StringBuilder(
						"some exception in reading cmd output error").append(
						error).toString());
			}
			p.waitFor();
			result = new StringBuilder().append(cmdOutputbuffer.toString())
					.append("\n").append(cmdErrorbuffer.toString()).toString();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (p != null) {
				try {
					p.getInputStream().close();
					p.getErrorStream().close();
					p.getOutputStream().close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	public void closeWriteStream() {
		if (pw != null) {
			pw.close();
		}
	}

	/**
	 * Returns the creation time in milliseconds since the epoch, or 0 if the attributes cannot be
	 * read.
	 */
	public long getFileCreationTime(String pathStr) {
		Path p = Paths.get(pathStr);
		try {
			BasicFileAttributes attributes = Files.getFileAttributeView(p,
					BasicFileAttributeView.class).readAttributes();
			pw.println("Time stamp of " + pathStr + " is "
					+ attributes.creationTime().toString());
			return attributes.creationTime().toMillis();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return 0; // failure
	}

	/**
	 * args[0] is the installation path and is required; "-check" as the second argument chooses
	 * the conditional clear. The log is closed before exit, and the exit code is the clear status.
	 */
	public static void main(String[] args) {

		RPCForceClean rdxCleaner = new RPCForceClean(args[0]);
		int clrSts;
		if (args.length > 1 && args[1].equals("-check")) {
			clrSts = rdxCleaner.clearRDXMedia(args[0]);
		} else {
			clrSts = rdxCleaner.forceCleanRDXMedia(args[0]);
		}
		rdxCleaner.closeWriteStream();
		System.exit(clrSts);
	}

}
