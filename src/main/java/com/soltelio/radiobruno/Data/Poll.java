/*
 * Serializable poll with its question, image, id and answer list. calculate() derives the vote
 * total and the winning answers from the answer list, and those results are then read through the
 * getters.
 */
package com.soltelio.radiobruno.Data;

import java.io.Serializable;
import java.util.ArrayList;

import app.cache.model.AnswerList;
import app.cache.model.PollAnswer;

public class Poll implements Serializable {
    private String image;

    private AnswerList answers;
    private String question;
    private int total_votes;
    /**
     * Holds each winner's getIndex() value, not its position in the answer list.
     */
    private ArrayList<Integer> winnerIndexes;

    private long id;


    public Poll(){

    }
    /**
     * Needs answers set beforehand and makes two passes: the first sums the votes and finds the
     * highest count, and the second collects every answer that reaches it. For votes 3, 5 and 5
     * the total is 13, the maximum is 5, and both answers with 5 become winners. If every answer
     * has 0 votes, or the list is empty, the total is 0 and winnerIndexes stays empty because of
     * the greater-than-zero test.
     */
    public void calculate(){
        total_votes = 0;
        winnerIndexes = new ArrayList<>();
        int maxVote = 0;
        for (int i=0;i<answers.getItems().size();i++){
            PollAnswer item = answers.getItems().get(i);
            total_votes += item.getVotes();
            if (item.getVotes() > maxVote){
                maxVote = item.getVotes();
            }
        }
        for (int i=0;i<answers.getItems().size();i++){
            PollAnswer item = answers.getItems().get(i);
            if (item.getVotes() == maxVote && item.getVotes() > 0){
                winnerIndexes.add(item.getIndex());
            }
        }

    }
    public AnswerList getAnswers() {
        return answers;
    }

    public long getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public String getQuestion() {
        return question;
    }

    public int getTotal_votes() {
        return total_votes;
    }

    public ArrayList<Integer> getWinnerIndexes() {
        return winnerIndexes;
    }

    public void setAnswers(AnswerList answers) {
        this.answers = answers;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public void setTotal_votes(int total_votes) {
        this.total_votes = total_votes;
    }

    public void setWinnerIndexes(ArrayList<Integer> winnerIndexes) {
        this.winnerIndexes = winnerIndexes;
    }
}
