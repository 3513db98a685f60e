/*
 * Encodes a text into a 32-character string of printable characters in the '!' to '~' range.
 * Characters outside that range, and a trailing backslash, are first escaped as ">< code }" and
 * the result is padded with backslashes to 31. A clock-derived seed then drives a table-based
 * pseudo-random generator that shifts each character. The generator state lives in static fields
 * that rnd_init resets on every crypt call.
 */
package com.calravio.erp.server.ds;

public class BaanCrypt
{
  /**
   * Limit on the escaped and padded text; the output adds one leading seed character, giving
   * BCRYPT_LEN.
   */
  private static final int    BPASSWD_LEN     = 31;
  private static final int    BCRYPT_LEN      = BPASSWD_LEN + 1;
  private static final char   UPPER           = '~';
  private static final char   LOWER           = '!';
  private static final char   FILLER          = '\\';
  private static final char   ENCAPS_FIRST    = '>';
  private static final char   ENCAPS_SECOND   = '<';
  private static final char   ENCAPS_LAST     = '}';

  /**
   * Start values that rnd_init selects from using the low five bits of the seed.
   */
  private static final long[] seed_tab        = { 3184281573L, 1420731485L, 3960338521L,
      3666109307L, 3368471375L, 894913281L, 673581949L, 218627519L, 2678779568L,
      1631441257L, 1558370328L, 2243553030L, 2871290331L, 3657609436L, 1170607470L,
      4293172496L, 1915027107L, 4184362953L, 4236173428L, 845998378L, 913118133L,
      397059889L, 3951273589L, 2004994866L, 1321716013L, 2132309281L, 754140852L,
      2903716111L, 3097296683L, 303451617L, 2825197197L, 850750687L };

  private static final int    LC_A            = 66049;
  private static final long   LC_C            = 3907864577L;

  /**
   * Generator state shared by rnd_init, rnd_i and Xrnd; Fib_ind walks the 55 entries cyclically.
   */
  private static long[]       Fib             = new long[55];
  private static int          Fib_ind;
  private static long         Xrnd_var;

  private static long[]       auxtab          = new long[256];

  /**
   * Read in groups of four masks, one group chosen per draw in rnd_i.
   */
  private static long[]       prmtab          = { 0xFFFFFFFFL, 0x00000000,
      0x00000000, 0x00000000, 0x0000FFFF, 0x00FF0000, 0x00000000,
      0xFF000000L, 0xFF0000FFL, 0x0000FF00, 0x00000000, 0x00FF0000, 0x00FF00FF,
      0x00000000, 0xFF00FF00L, 0x00000000, 0xFFFF0000L, 0x000000FF, 0x00000000,
      0x0000FF00, 0x00000000, 0x00FF00FF, 0x00000000, 0xFF00FF00L, 0xFF000000L,
      0x00000000, 0x000000FF, 0x00FFFF00, 0x00000000, 0x00000000, 0x00000000,
      0xFFFFFFFFL, 0xFF00FF00L, 0x00000000, 0x00FF00FF, 0x00000000, 0x0000FF00,
      0x00000000, 0x00FF0000, 0xFF0000FFL, 0x00000000, 0x00000000, 0xFFFFFFFFL,
      0x00000000, 0x00000000, 0x0000FF00, 0xFFFF0000L, 0x000000FF, 0x00000000,
      0xFFFFFFFFL, 0x00000000, 0x00000000, 0x00FFFF00, 0xFF000000L, 0x00000000,
      0x000000FF, 0x00000000, 0xFF000000L, 0x0000FFFF, 0x00FF0000, 0x00000000,
      0xFF00FF00L, 0x00000000, 0x00FF00FF };

  public static String crypt(String in_text)
  {
    StringBuffer tmp_buffer = new StringBuffer(BPASSWD_LEN);
    StringBuffer out_buffer = new StringBuffer(BCRYPT_LEN);
    int in_len = in_text.length();
    int i = 0;

    for (i = 0; i < in_len; i++)
    {
      char in_c = in_text.charAt(i);
      // A tab (9) becomes "><9}"; a backslash in the last position becomes "><92}" so it cannot be
      // confused with the padding.
      if ((in_c < LOWER || in_c > UPPER) || (i == in_len -1 && in_c == FILLER))
      {
        Integer intval = new Integer(in_c);
        tmp_buffer.append(ENCAPS_FIRST);
        tmp_buffer.append(ENCAPS_SECOND);
        tmp_buffer.append(intval.toString());
        tmp_buffer.append(ENCAPS_LAST);
      }
      else
        tmp_buffer.append(in_c);
    }

    // Returns null when escaping pushes the text past 31 characters; a null input fails at
    // length().
    if (tmp_buffer.length() > BPASSWD_LEN)
      return null;

    for (i = tmp_buffer.length(); i < BPASSWD_LEN; i++)
      tmp_buffer.append(FILLER);

    // Seed is 0 to 90, so the leading output character is '!' plus the seed, between '!' and '{'.
    long seed = System.currentTimeMillis() % 91;

    rnd_init(seed);

    out_buffer.append((char) (seed + LOWER));

    for (i = 0 ; i < BPASSWD_LEN; i++)
    {
      int index = rnd_ri(UPPER - LOWER);
      char in_c = tmp_buffer.charAt(i);
      // Adds an offset of 0 to 92 and wraps within the printable range: '}' (125) with offset 5
      // gives 33+5-1-1 = 36, which is '$'.
      if  (index + in_c > UPPER)
        out_buffer.append( (char)(LOWER + index - (UPPER - in_c) -1));
      else
        out_buffer.append( (char)(in_c + index));

    }

    return out_buffer.toString();
  }

  private static void rnd_init(long seed)
  {
    int i;
    long u;

    // Seeds below 32 use a table entry directly; larger seeds are XORed with the entry at their
    // low five bits.
    if (seed < 0x20)
      u = seed_tab[(int) (seed)];
    else
      u = seed ^ seed_tab[(int) (seed & 0x1F)];
    for (i = 54; i >= 0; i--)
      Fib[i] = u = Xrnd(u);
    for (i = 255; i >= 0; i--)
      auxtab[i] = u = Xrnd(u);
    Fib_ind = (int) (u % 55);
    Xrnd_var = u;
  }

  /**
   * Maps a draw into 0..rng-1: for r = 200 and rng = 93, a = (2+1)*93 = 279 and the result is
   * 278-200 = 78; draws whose rounded-up value reaches 0x7ffffff are redrawn.
   */
  private static int rnd_ri (int rng)
  {
    long r;
    long a;

    do
    {
      r = rnd_i();
      a = (r / rng) + 1;
      a *= rng;
    }
    while (a >= 0x7ffffff);

    a -= 1;
    return (int) (a - r);

  }

  private static int rnd_i()
  {
    long[] t = Fib;

    int i = Fib_ind;
    long j = t[i];
    // Lagged subtraction that updates the entry in place before the index advances, wrapping from
    // 54 back to 0.
    j -= (i >= 24) ? t[i - 24] : t[i + 21];
    t[i] = j;

    if (++i >= 55)
      i = 0;
    Fib_ind = i;
    // The top byte of the new value picks the auxtab entry to mix, and that slot is then refilled
    // from Xrnd.
    int k = (int) ((j >> 24) & 0xFF);
    long m = auxtab[k];
    Xrnd_var = Xrnd(Xrnd_var);
    auxtab[k] = Xrnd_var;
    // Bits 2 to 5 select one of sixteen four-mask groups; each mask takes bytes from m at a
    // different byte rotation.
    k = (int) (j & 0x3C);
    j = (prmtab[k++] & m);
    j |= (prmtab[k++] & ((m << 24) | ((m >> 8) & 0x00FFFFFF)));
    j |= (prmtab[k++] & ((m << 16) | ((m >> 16) & 0x0000FFFF)));
    j |= (prmtab[k] & ((m << 8) | ((m >> 24) & 0x000000FF)));

    // Only the low 23 bits are returned, so the result is between 0 and 0x7FFFFF.
    return (int) (j & 0x007FFFFF);

  }

  private static long Xrnd (long x)
  {
    // Linear congruential step truncated to 32 bits by the mask.
    long retVal = (x * LC_A + LC_C) & 0xffffffffL;
    return retVal;
  }

}
