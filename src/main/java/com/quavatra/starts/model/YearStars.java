package com.quavatra.starts.model;

/**
 * Year fortune of one sign. The texts are wrapped in brackets; mima is the overall text.
 */
public class YearStars {
    public String mima;
    public String health;
    public String love;
    public String finance;
    public String career;
    public String luckeyStone;
}
