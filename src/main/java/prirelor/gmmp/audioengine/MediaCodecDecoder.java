/*
 * Decodes the first audio track of a file into PCM byte chunks with Android's MediaExtractor and
 * MediaCodec. open must return 0 before decode, seek or the getters give data. It selects the
 * track, starts the codec and probes the real output format. If probing fails, it restarts the
 * codec at time zero. decode then hands back one non-empty chunk per call until end of stream,
 * seek repositions both objects, and destroy releases them.
 */
package prirelor.gmmp.audioengine;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import java.io.IOException;

class MediaCodecDecoder {
	private static final String TAG = "MediaCodecDecoder";
	/**
	 * Dequeue timeouts are in microseconds, so each wait is at most 1 ms.
	 */
	private static final int TIMEOUT = 1000;

	private MediaExtractor extractor;
	private MediaCodec mediaCodec;

	/**
	 * Set once an output buffer carries the end-of-stream flag; only seek clears it.
	 */
	private boolean eof = false;

	private int channelCount = 0;
	private int sampleRate = 0;

	/**
	 * Microseconds, from the track format; getDuration divides by 1000 to give milliseconds.
	 */
	private long duration = 0L;
	private long position = 0L;

	MediaCodecDecoder() {
	}

	/**
	 * Each pass queues at most one input sample and takes at most one output buffer. Zero-size
	 * outputs and negative indices such as format changes keep the loop going. A call after end of
	 * stream, or any exception, returns null.
	 */
	byte[] decode() {
		final var bufferInfo = new MediaCodec.BufferInfo();
		var bytes = (byte[]) null;

		try {
			while (!eof && (bytes == null || bytes.length == 0)) {
				var inputIndex = mediaCodec.dequeueInputBuffer(TIMEOUT);

				if (inputIndex >= 0) {
					queueInputBuffer(inputIndex);
				}

				var outputIndex = mediaCodec.dequeueOutputBuffer(bufferInfo, TIMEOUT);

				if (outputIndex >= 0) {
					bytes = readOutputBuffer(outputIndex, bufferInfo);
				}

				// The end-of-stream buffer may still hold data, which is returned because the loop
				// exits with bytes set.
				if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
					eof = true;
				}
			}

			return bytes;
		} catch (Exception e) {
			return null;
		}
	}

	void destroy() {
		try {
			if (extractor != null) {
				extractor.release();
			}

			if (mediaCodec != null) {
				mediaCodec.release();
			}

			extractor = null;
			mediaCodec = null;
		} catch (Exception e) {
		}
	}

	/**
	 * The getters return 0 before open or after destroy, and clamp negative values to 0.
	 */
	int getChannelCount() {
		if (extractor == null) {
			return 0;
		} else {
			return Math.max(0, channelCount);
		}
	}

	private long getCurrentPosition() {
		if (extractor != null) {
			var sampleTime = extractor.getSampleTime() / 1000L;
			// Milliseconds that never move backwards between seeks: after seek(5000), a sample
			// time of 4800 still reports 5000.
			position = Math.max(position, sampleTime);
		}

		return position;
	}

	long getDuration() {
		if (extractor == null) {
			return 0L;
		} else {
			return Math.max(0L, (duration / 1000L));
		}
	}

	int getSampleRate() {
		if (extractor == null) {
			return 0;
		} else {
			return Math.max(0, sampleRate);
		}
	}

	int open(String filePath, int startMs, int endMs, int skipPackets) {
		extractor = new MediaExtractor();

		try {
			extractor.setDataSource(filePath);
		} catch (IOException e) {
			return 1;
		}

		var audioMediaFormat = (MediaFormat) null;

		// audioMediaFormat is reset after each non-audio track, so after the loop it is non-null
		// only when a track whose MIME starts with "audio/" was selected; a track that throws is
		// skipped.
		for (var i = 0; i < extractor.getTrackCount(); i++) {
			try {
				audioMediaFormat = extractor.getTrackFormat(i);
				final var mime = audioMediaFormat.getString(MediaFormat.KEY_MIME);

				if (mime != null) {
					if (mime.startsWith("audio/")) {
						extractor.selectTrack(i);
						duration = audioMediaFormat.getLong(MediaFormat.KEY_DURATION);

						break;
					}
				}

				audioMediaFormat = null;
			} catch (Throwable t) {
			}
		}

		if (audioMediaFormat == null) {
			return 1;
		}

		try {
			mediaCodec = MediaCodec.createDecoderByType(audioMediaFormat.getString(MediaFormat.KEY_MIME));
			mediaCodec.configure(audioMediaFormat, null, null, 0);

			// Provisional values from the configured format, kept if probing fails.
			final var mediaFormat = mediaCodec.getOutputFormat();

			sampleRate = mediaFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
			channelCount = mediaFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);

			mediaCodec.start();

			final var probedFormat = probe();

			if (probedFormat != null) {
				sampleRate = probedFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
				channelCount = probedFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
			} else {
				// Probing consumed input, so the codec is reconfigured and the extractor rewound
				// to the start.
				mediaCodec.reset();
				mediaCodec.configure(audioMediaFormat, null, null, 0);
				mediaCodec.start();
				extractor.seekTo(0L, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
			}
		} catch (Exception e) {
			return 1;
		}

		return 0;
	}

	// Feeds input until the decoder reports its actual output format
	private MediaFormat probe() {
		// A real output buffer that arrives before any format change ends the loop with null, as
		// does an exception.
		final var bufferInfo = new MediaCodec.BufferInfo();
		var mediaFormat = (MediaFormat) null;

		while (mediaFormat == null) {
			try {
				var inputIndex = mediaCodec.dequeueInputBuffer(TIMEOUT);

				if (inputIndex < 0) {
					continue;
				}

				queueInputBuffer(inputIndex);

				var outputIndex = mediaCodec.dequeueOutputBuffer(bufferInfo, TIMEOUT);

				if (outputIndex < 0) {
					if (outputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
						mediaFormat = mediaCodec.getOutputFormat();
					}

					continue;
				}

				break;
			} catch (Exception e) {
				return null;
			}
		}

		return mediaFormat;
	}

	private void queueInputBuffer(int index) {
		final var inputBuffer = mediaCodec.getInputBuffer(index);
		final var dataLength = extractor.readSampleData(inputBuffer, 0);

		// A negative length means the track is exhausted, so an empty end-of-stream buffer is
		// queued to let the codec drain.
		if (dataLength < 0) {
			mediaCodec.queueInputBuffer(index, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
		} else {
			mediaCodec.queueInputBuffer(index, 0, dataLength, extractor.getSampleTime(), 0);
			extractor.advance();
		}
	}

	private byte[] readOutputBuffer(int index, MediaCodec.BufferInfo bufferInfo) {
		final var outputBuffer = mediaCodec.getOutputBuffer(index);
		final var byteArray = new byte[bufferInfo.size];

		outputBuffer.get(byteArray);
		outputBuffer.clear();
		// The bytes are copied before release because the codec reuses the buffer.
		mediaCodec.releaseOutputBuffer(index, false);

		return byteArray;
	}

	boolean seek(long milliseconds) {
		try {
			position = milliseconds;

			if (extractor != null) {
				// Milliseconds become microseconds, and a closest-sync seek may land near but not
				// on the target. The flush drops queued audio from the old position, and clearing
				// eof lets decode resume.
				extractor.seekTo(position * 1000L, MediaExtractor.SEEK_TO_CLOSEST_SYNC);

				if (mediaCodec != null) {
					mediaCodec.flush();
				}

				eof = false;
			}

			return true;
		} catch (Exception e) {
			return false;
		}
	}

	private boolean start() {
		return true;
	}

	private boolean stop() {
		try {
			// With eof set, decode returns null without touching the codec.
			eof = true;

			if (mediaCodec != null) {
				mediaCodec.stop();
			}

			return true;
		} catch (Exception e) {
		}

		return false;
	}
}
