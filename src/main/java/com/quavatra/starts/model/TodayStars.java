package com.quavatra.starts.model;

/**
 * Today's fortune of one sign. Levels are percent texts ("80" or "80%"), number is the lucky number.
 */
public class TodayStars {
    public String all;
    public String health;
    public String money;
    public String love;
    public String work;
    public String QFriend;
    public String color;
    public String summary;
    public String loveSummary;
    public String moneySummary;
    public int number;
}
