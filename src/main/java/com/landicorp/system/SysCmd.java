/*
 * Runs commands through Runtime.exec and either returns their standard output as text or appends
 * it to a file. Both paths store the most recently started Process in a static field, so stop can
 * destroy the running command from another caller. Only standard output is read. An IOException is
 * printed and ends the read early.
 */
package com.landicorp.system;

import android.content.Context;

import com.landicorp.logging.AppLogger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;

public class SysCmd {
	private static final String TAG = "landi_tag_andcomlib_SysCmd";
	Context context;
	/**
	 * Holds only the latest process, because starting a second command overwrites it, so stop then
	 * reaches only that one.
	 */
	static Process process;

	public SysCmd(Context context) {
		super();
		this.context = context;
	}

	public static String runCommand(String cmd) {
		StringBuilder result = new StringBuilder();
		AppLogger.logInfo(TAG, "cmd :" + cmd);

		String line;
		try {
			// exec splits the string on whitespace without using a shell, so pipes, redirection
			// and quotes are passed to the program as plain arguments.
			Process process = Runtime.getRuntime().exec(cmd);
			SysCmd.process = process;
			BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));

			// Blocks until the command closes its output; each line gets a trailing newline, so
			// the lines "a" and "b" become "a\nb\n".
			while ((line = bufferedReader.readLine()) != null) {
				result.append(line);
				result.append("\n");
			}
			bufferedReader.close();

		} catch (IOException e) {
			e.printStackTrace();
		}

		// On an exec or read failure, the text collected so far is returned, which may be empty.
		return result.toString();
	}

	public static void stop() {
		AppLogger.logVerbose(TAG, "stop");
		// Copies the static field into a local first, so a command started at the same moment
		// cannot swap the reference between the null check and destroy.
		Process p = process;
		if (p != null) {
			p.destroy();
		}
	}

	public static boolean writeOutputToFile(String cmd, File out) {
		AppLogger.logInfo(TAG, "cmd :" + cmd);
		String line;
		if (!out.exists()) {
			File parent = new File(out.getParent());
			try {
				// Missing parent directories are created first; if either creation fails, false is
				// returned before any command runs.
				if (!parent.exists() && !parent.mkdirs()) {
					AppLogger.logVerbose(TAG, "mkdir " + parent.getAbsolutePath() + " fail!!!");
					return false;
				}

				if (!out.createNewFile()) {
					AppLogger.logVerbose(TAG, "createNewFile " + out.getAbsolutePath() + " fail!!!");
					return false;
				}
			} catch (IOException e) {
				e.printStackTrace();
				AppLogger.logWarn(TAG, "Fail to create " + out.getName());

				return false;
			}
		}

		if (out.canWrite()) {
			try {
				// Opened in append mode, so repeated calls add to the end of the file instead of
				// replacing it.
				FileWriter fileWriter = new FileWriter(out, true);

				Process process = Runtime.getRuntime().exec(cmd);
				SysCmd.process = process;
				BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));

				while ((line = bufferedReader.readLine()) != null) {
					AppLogger.logVerbose(TAG, "" + line);
					fileWriter.write(line + "\n");
				}
				bufferedReader.close();

				fileWriter.flush();
				fileWriter.close();
				// Reached only after the whole output is read and the writer is closed; failures
				// fall through to false.
				return true;
			} catch (IOException e) {
				e.printStackTrace();
				AppLogger.logWarn(TAG, "Error in writing " + out.getName());
			}

		} else {
			AppLogger.logWarn(TAG, "Fail to write " + out.getName());
		}
		return false;
	}

}
