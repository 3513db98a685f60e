/*
 * Stamps objects with values from one global counter so their ages can be compared.
 */
package com.calravio.dem.client.spods;

public class sTick
{
  private static long s_currentTick; // the current tick
  /**
   * Pre-increments, so the first tick handed out is 1 and a default tick of 0 is older than any
   * issued tick.
   */
  public static long advance() { return ++ s_currentTick; }

  public sTick()
  {
    m_tick = 0;
  }

  public sTick(long t)
  {
    m_tick = t;
  }

  public sTick(sTick stick)
  {
    m_tick = stick.m_tick;
  }

  /**
   * Takes the next global tick, which makes this instance newer than every tick issued before.
   */
  public void update()
  {
    m_tick = advance();
  }

  public long getTick()
  {
    return m_tick;
  }

  private long m_tick;

  /**
   * Reads the shared counter without advancing it.
   */
  public long current()
  {
    return s_currentTick;
  }

  static {
    s_currentTick = 0;
  }
}
