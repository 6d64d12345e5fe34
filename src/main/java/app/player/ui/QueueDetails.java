/*
 * Value object describing the queue's progress: current position, track count, current duration
 * and total duration. Equality and hashing cover all four fields, so two instances match only when
 * every value matches.
 */
package app.player.ui;

import albumart.search.SearchHelpers;
import app.helpers.TaskHelpers;

public final class QueueDetails {
	/**
	 * Position and current duration are mutable and take part in hashCode, so changing them
	 * changes the hash.
	 */
	public int currentPosition;
	public final int trackCount;
	public int currentDuration;
	public final int totalDuration;

	public QueueDetails(int currentPosition, int trackCount, int currentDuration, int totalDuration) {
		this.currentPosition = currentPosition;
		this.trackCount = trackCount;
		this.currentDuration = currentDuration;
		this.totalDuration = totalDuration;
	}

	@Override
	public final boolean equals(Object other) {
		if (this != other) {
			if (other instanceof QueueDetails) {
				QueueDetails details = (QueueDetails) other;
				if (this.currentPosition == details.currentPosition) {
					if (this.trackCount == details.trackCount) {
						if (this.currentDuration == details.currentDuration) {
							if (this.totalDuration == details.totalDuration) {
								return true;
							}
						}
					}
				}
			}

			return false;
		} else {
			return true;
		}
	}

	@Override
	public final int hashCode() {
		// Standard 31-multiplier hash; the values 1, 2, 3, 4 give ((1*31+2)*31+3)*31+4 = 31810.
		return ((this.currentPosition * 31 + this.trackCount) * 31 + this.currentDuration) * 31 + this.totalDuration;
	}

	@Override
	public final String toString() {
		int currentPosition = this.currentPosition;
		int currentDuration = this.currentDuration;
		// Builds the text from the literal pieces in field order and closes it with a parenthesis.
		StringBuilder builder = TaskHelpers.buildString(currentPosition, "QueueDetails(currentPosition=", ", trackCount=").append(this.trackCount).append(", currentDuration=").append(currentDuration).append(", totalDuration=");
		return SearchHelpers.appendAndBuild(this.totalDuration, ")", builder);
	}


}
