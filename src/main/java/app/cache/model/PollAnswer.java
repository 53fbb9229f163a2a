/*
 * Reads one poll answer from JSON, where the index is fixed and the vote count can be replaced
 * later through setVotes.
 */
package app.cache.model;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * One answer of a poll (AnswerList).
 */
public class PollAnswer implements Serializable {

    private final int index;
    private final String text;
    /**
     * Not final because setVotes replaces the count read from JSON.
     */
    private int votes;

    public PollAnswer(JSONObject json) throws JSONException {
        // index is required: getInt throws JSONException when it is absent. A missing text gives
        // an empty string, and missing votes give 0.
        index = json.getInt("index");
        text = json.optString("text");
        votes = json.optInt("votes");
    }

    public int getIndex() {
        return index;
    }

    public String getText() {
        return text;
    }

    public int getVotes() {
        return votes;
    }

    public void setVotes(int votes) {
        this.votes = votes;
    }
}
