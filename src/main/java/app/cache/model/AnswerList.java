/*
 * Parses a poll field from JSON on construction. The answers become PollAnswer objects in the
 * array's order and are held in one live list, so changes such as GalleryApi.vote's count updates
 * show through getItems.
 */
package app.cache.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A poll field: {"type": "poll", "id", "end_time": epoch ms, "voted_index": index this device
 * voted or -1, "answers": [{"index", "text", "votes"}, ...]}.
 */
public class AnswerList implements Serializable {

    private final long id;
    private final long endTime;
    private int votedIndex;
    private final ArrayList<PollAnswer> items = new ArrayList<>();

    public AnswerList(JSONObject json) throws JSONException {
        id = json.getLong("id");
        // A missing end_time gives 0, and a missing voted_index gives -1, meaning no vote.
        endTime = json.optLong("end_time");
        votedIndex = json.optInt("voted_index", -1);
        // "answers" and "id" are required; without them the constructor throws and the whole
        // GalleryItem fails to parse.
        JSONArray answers = json.getJSONArray("answers");
        for (int i = 0; i < answers.length(); i++) {
            items.add(new PollAnswer(answers.getJSONObject(i)));
        }
    }

    public long getId() {
        return id;
    }

    public long getEndTime() {
        return endTime;
    }

    public int getVotedIndex() {
        return votedIndex;
    }

    public void setVotedIndex(int votedIndex) {
        this.votedIndex = votedIndex;
    }

    public ArrayList<PollAnswer> getItems() {
        return items;
    }
}
