// Stand-in for the ERP client framework: date and time value of the client ("d.m.yyyy hh:mm:ss").
package fastx;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class ctDateTime
{
  Calendar c=new GregorianCalendar();
  boolean ok=true;

  public ctDateTime() { }

  public ctDateTime(long millis) { c.setTimeInMillis(millis); }

  public ctDateTime(ctDateTime d) { c.setTimeInMillis(d.c.getTimeInMillis()); ok=d.ok; }

  public ctDateTime(String s) { setString(s); }

  public static ctDateTime now() { return new ctDateTime(); }

  public static ctDateTime today() { return new ctDateTime().clearTime(); }

  public static String nowStr() { return now().getString(); }

  public static String todayStr() { return today().getDateString(); }

  public static String num2zs(int n) { return n<10? "0"+n : Integer.toString(n); }

  /** Parses "d.m.yyyy[ hh:mm[:ss]]" and "yyyy-mm-dd[ hh:mm[:ss]]"; ok() tells whether it could. */
  public void setString(String s)
  {
    ok=false;
    if (s==null) return;
    s=s.trim();
    try
    {
      String[] dt=s.split("[ T]+");
      int d,m,y;
      if (dt[0].contains("-")) { String[] p=dt[0].split("-"); y=Integer.parseInt(p[0]); m=Integer.parseInt(p[1]); d=Integer.parseInt(p[2]); }
      else
      {
        String[] p=dt[0].split("\\.");
        d=Integer.parseInt(p[0]); m=Integer.parseInt(p[1]);
        y=p.length>2 && p[2].length()>0? Integer.parseInt(p[2]) : c.get(Calendar.YEAR);
        if (y<100) y+=2000;
      }
      int h=0,mi=0,se=0;
      if (dt.length>1)
      {
        String[] t=dt[1].split("[:.]");
        h=Integer.parseInt(t[0]); if (t.length>1) mi=Integer.parseInt(t[1]); if (t.length>2) se=(int)Double.parseDouble(t[2]);
      }
      if (m<1 || m>12 || d<1 || d>31) return;
      c.clear();
      c.set(y,m-1,d,h,mi,se);
      ok=true;
    }
    catch (Exception e) { }
  }

  public boolean ok() { return ok; }

  public Calendar getCalendar() { return c; }

  public int year() { return c.get(Calendar.YEAR); }
  public int month() { return c.get(Calendar.MONTH)+1; }
  public int day() { return c.get(Calendar.DAY_OF_MONTH); }
  public int hour() { return c.get(Calendar.HOUR_OF_DAY); }
  public int minute() { return c.get(Calendar.MINUTE); }
  /** 1 = Sunday … 7 = Saturday. */
  public int weekDay() { return c.get(Calendar.DAY_OF_WEEK); }

  public ctDateTime addDays(int n) { c.add(Calendar.DAY_OF_MONTH,n); return this; }

  public ctDateTime addTime(int h, int m, int s)
  {
    c.add(Calendar.HOUR_OF_DAY,h); c.add(Calendar.MINUTE,m); c.add(Calendar.SECOND,s);
    return this;
  }

  public ctDateTime clearTime()
  {
    c.set(Calendar.HOUR_OF_DAY,0); c.set(Calendar.MINUTE,0); c.set(Calendar.SECOND,0); c.set(Calendar.MILLISECOND,0);
    return this;
  }

  /** Monday of the week of d. */
  public static ctDateTime weekBegin(ctDateTime d)
  {
    ctDateTime r=new ctDateTime(d).clearTime();
    return r.addDays(-((r.weekDay()+5)%7));
  }

  /** Days from this date to x (x - this). */
  public long daysBefore(ctDateTime x)
  {
    return Math.round((new ctDateTime(x).clearTime().c.getTimeInMillis()-new ctDateTime(this).clearTime().c.getTimeInMillis())/86400000.0);
  }

  /** Seconds from this time to x (x - this). */
  public long secondsBefore(ctDateTime x) { return (x.c.getTimeInMillis()-c.getTimeInMillis())/1000; }

  public String getDateString() { return num2zs(day())+"."+num2zs(month())+"."+year(); }

  public String getShortTimeString() { return num2zs(hour())+":"+num2zs(minute()); }

  public String getDateTimeString() { return getString(); }

  public String getString() { return getDateString()+" "+getShortTimeString()+":"+num2zs(c.get(Calendar.SECOND)); }

  public String toString() { return getString(); }

  /** SQL timestamp literal. */
  public static String date2SQL(ctDateTime d)
  {
    if (d==null) return "NULL";
    return "TIMESTAMP '"+d.year()+"-"+num2zs(d.month())+"-"+num2zs(d.day())+" "+num2zs(d.hour())+":"+num2zs(d.minute())+":"+num2zs(d.c.get(Calendar.SECOND))+"'";
  }

  /** SQL literal of a date typed as text; NULL when empty or not a date. */
  public static String sDate2SQL(String s)
  {
    ctDateTime d=new ctDateTime(s);
    if (s==null || !d.ok) return "NULL";
    return date2SQL(d);
  }
}
