// Stand-in for the ERP client framework: a month calendar; getText is the chosen day (d.m.yyyy).
package freelance;

import fastx.ctDateTime;
import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.List;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class cCalendar extends JPanel
{
  public JPanel timePanel=new JPanel();
  ctDateTime day=ctDateTime.today();
  final JPanel days=new JPanel(new GridLayout(0,7));
  final JLabel month=new JLabel("",JLabel.CENTER);
  final List<MouseListener> listeners=new ArrayList<MouseListener>();

  public cCalendar()
  {
    super(new BorderLayout());
    JPanel top=new JPanel(new BorderLayout());
    JButton prev=new JButton("<"), next=new JButton(">");
    prev.addActionListener(e -> { day.getCalendar().add(java.util.Calendar.MONTH,-1); showMonth(); });
    next.addActionListener(e -> { day.getCalendar().add(java.util.Calendar.MONTH,1); showMonth(); });
    top.add(prev,BorderLayout.WEST); top.add(month); top.add(next,BorderLayout.EAST);
    add(top,BorderLayout.NORTH);
    add(days);
    add(timePanel,BorderLayout.SOUTH);
    showMonth();
  }

  void showMonth()
  {
    days.removeAll();
    month.setText(day.month()+"/"+day.year());
    ctDateTime d=new ctDateTime(day);
    d.getCalendar().set(java.util.Calendar.DAY_OF_MONTH,1);
    for (int i=(d.weekDay()+5)%7; i>0; i--) days.add(new JLabel());
    for (int m=d.month(); d.month()==m; d.addDays(1))
    {
      JButton b=new JButton(Integer.toString(d.day()));
      b.setMargin(new java.awt.Insets(0,0,0,0));
      final int dd=d.day();
      b.addActionListener(e -> day.getCalendar().set(java.util.Calendar.DAY_OF_MONTH,dd));
      for (MouseListener l : listeners) b.addMouseListener(l);
      days.add(b);
    }
    days.revalidate(); days.repaint();
  }

  public void addCalendarMouseListener(MouseListener l) { listeners.add(l); showMonth(); }

  public String getText() { return day.getDateString(); }

  public void setText(String s) { ctDateTime d=new ctDateTime(s); if (d.ok()) { day=d; showMonth(); } }
}
