/*
 * Cast event that carries an integer error code and compares by value. Two events are equal when
 * their codes match, and the hash code is the code itself. toString passes a fixed prefix, the
 * code and a closing parenthesis to SearchHelpers.appendAndBuild.
 */
package app.cast2;

import albumart.search.SearchHelpers;

public final class GameErrorEvent extends CastEvent {
    public final int error;

    public GameErrorEvent(int error) {
        this.error = error;
    }

    @Override
    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof GameErrorEvent) {
                GameErrorEvent event = (GameErrorEvent) other;
                if (this.error == event.error) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    @Override
    public int hashCode() {
        return this.error;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("GmaeErrorEvent(error=");
        return SearchHelpers.appendAndBuild(this.error, ")", builder);
    }
}
