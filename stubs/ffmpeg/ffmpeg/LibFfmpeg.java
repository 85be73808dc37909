// Replacement for the app's native ffmpeg library (no registry serves it): the same calls, done
// by the ffmpeg binary that ws.schild JAVE bundles. One conversion runs at a time.
package ffmpeg.ffmpeg;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ws.schild.jave.process.ProcessWrapper;
import ws.schild.jave.process.ffmpeg.DefaultFFMPEGLocator;

public class LibFfmpeg {
	private static final Pattern TIME = Pattern
			.compile("(Duration: |time=)(\\d+):(\\d\\d):(\\d\\d(?:\\.\\d+)?)");
	private static final Object LOCK = new Object();
	private static ProcessWrapper sProcess;
	private static boolean sCancelled;
	private static volatile String sProgress = "";

	/**
	 * Writes the audio of source into dest (its extension picks the format) at the given bitrate
	 * ("128k") with the three tags. Returns 0 on success, another value on failure or cancel.
	 */
	public static synchronized int demuxID3(String source, String dest, String bitrate,
			String title, String album, String artist) {
		ProcessWrapper ffmpeg = new DefaultFFMPEGLocator().createExecutor();
		String[] args = { "-y", "-i", source, "-vn", "-map_metadata", "-1",
				"-metadata", "title=" + title, "-metadata", "artist=" + artist,
				"-metadata", "album=" + album, "-b:a", bitrate };
		for (String arg : args) {
			ffmpeg.addArgument(arg);
		}
		if (dest.toLowerCase().endsWith(".mp3")) {
			ffmpeg.addArgument("-id3v2_version");
			ffmpeg.addArgument("3");
		}
		ffmpeg.addArgument(dest);
		try {
			synchronized (LOCK) {
				sCancelled = false;
				sProcess = ffmpeg;
				sProgress = "Converting,0";
				ffmpeg.execute();
			}
			BufferedReader reader = new BufferedReader(new InputStreamReader(ffmpeg.getErrorStream()));
			double duration = 0;
			String line;
			while ((line = reader.readLine()) != null) {
				Matcher m = TIME.matcher(line);
				while (m.find()) {
					double seconds = Integer.parseInt(m.group(2)) * 3600
							+ Integer.parseInt(m.group(3)) * 60 + Double.parseDouble(m.group(4));
					if (m.group(1).startsWith("Duration")) {
						duration = seconds;
					} else if (duration > 0) {
						sProgress = "Converting," + Math.min(99, (int) (seconds * 100 / duration));
					}
				}
			}
			synchronized (LOCK) {
				return sCancelled ? -1 : ffmpeg.getProcessExitCode();
			}
		} catch (IOException e) {
			return -1;
		} finally {
			synchronized (LOCK) {
				ffmpeg.destroy();
				sProcess = null;
				sProgress = "";
			}
		}
	}

	/** Stops the running conversion, which then answers failure. */
	public static void cancelProcess() {
		synchronized (LOCK) {
			if (sProcess != null) {
				sCancelled = true;
				sProcess.destroy();
			}
		}
	}

	/** "message,percent" of the running conversion, empty when none runs. */
	public static String getDemuxProgress() {
		return sProgress;
	}
}
