package com.quavatra.starts.model;

/**
 * Week fortune of one sign. The texts may start with their label ("健康：" and so on); weekth is the week number.
 */
public class WeekStars {
    public String health;
    public String job;
    public String love;
    public String money;
    public String work;
    public int weekth;
}
