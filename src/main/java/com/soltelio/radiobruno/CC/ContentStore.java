/*
 * Holds the app's downloaded content lists (games, news, chart songs) and the socials object in
 * one lazily created shared instance. Callers fill it through the setters and read it back through
 * the getters, which hand out the stored references themselves. clear() drops everything at once,
 * so every getter returns null until the matching setter runs again.
 */
package com.soltelio.radiobruno.CC;

import com.soltelio.radiobruno.Data.ChartSong;
import com.soltelio.radiobruno.Data.Game;
import com.soltelio.radiobruno.Data.News;
import com.soltelio.radiobruno.Data.Socials;

import java.util.ArrayList;

public class ContentStore {
    private static ContentStore instance = null;
    private ArrayList<Game> games;
    private ArrayList<News> news;
    private Socials socials;
    private ArrayList<ChartSong> chartSongs;

    /**
     * Creates the instance on first call and returns that same object afterwards; there is no
     * locking around the null check.
     */
    public static ContentStore getInstance() {
        if (instance == null) {
            instance = new ContentStore();
        }
        return instance;
    }

    public ArrayList<Game> getGames() {
        return games;
    }

    public ArrayList<News> getNews() {
        return news;
    }

    public Socials getSocials() {
        return socials;
    }

    public ArrayList<ChartSong> getChartSongs() {
        return chartSongs;
    }

    /**
     * Nulls all four fields, so readers must handle null after a clear as well as before the first
     * load.
     */
    public void clear() {
        setNews(null);
        setChartSongs(null);
        setGames(null);
        setSocials(null);
    }

    public void setGames(ArrayList<Game> games){
        this.games = games;
    }

    public void setNews(ArrayList<News> news){
        this.news = news;
    }

    public void setSocials(Socials socials){
        this.socials = socials;
    }

    public void setChartSongs(ArrayList<ChartSong> chartSongs){
        this.chartSongs = chartSongs;
    }


}
