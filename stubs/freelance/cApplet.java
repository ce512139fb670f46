// Stand-in for the ERP client framework: the main window (menu, command field, desktop of forms,
// status line), the prompts, the request log of reports and pages, and the text helpers.
package freelance;

import fastx.FastX;
import fastx.FastXSql;
import fastx.Resource;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.KeyboardFocusManager;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Consumer;
import javax.swing.ImageIcon;
import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.UIManager;
import javax.swing.plaf.FontUIResource;

public class cApplet extends JFrame
{
  public static boolean mutuableSplit, profileNotNull;
  public static String APP, USER;
  public static Resource resources, profile_wtx;
  public static Font b_Font;
  static cApplet instance;

  /** Test mode: when not null, prompts show no dialog; questions take their answers from here (empty = cancel). */
  public static Deque<Object> answers;
  /** Every message and question shown, in order. */
  public static final List<String> messages=new ArrayList<String>();
  /** Requests to the report server and the browser (reports, prints, pages), in order. */
  public static final List<String> requests=new ArrayList<String>();

  public int inputChoiceItemIndex=-1;
  String inputString;
  public JDesktopPane desktop=new JDesktopPane();
  public JTextField commandField=new JTextField();
  public JLabel status=new JLabel(" ");
  protected final Map<String,String> cmdTexts=new HashMap<String,String>();
  protected boolean todoList=true;
  protected final List<String> tips=new ArrayList<String>();

  /** A form's toolbar: its entries wrap into rows as wide as the form, so each one shows. */
  public static class ToolBar extends JToolBar
  {
    public ToolBar() { setFloatable(false); setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT,1,1)); }

    public java.awt.Dimension getPreferredSize()
    {
      java.awt.Insets i=getInsets();
      int w=getParent()==null? 0 : getParent().getWidth()-i.left-i.right-2, x=0, y=0, h=0, wide=0;
      for (Component c : getComponents()) if (c.isVisible())
      {
        java.awt.Dimension d=c.getPreferredSize();
        if (w>0 && x>0 && x+d.width>w) { y+=h+1; x=0; h=0; }
        x+=d.width+1; h=Math.max(h,d.height); wide=Math.max(wide,x);
      }
      return new java.awt.Dimension(wide+i.left+i.right+1,y+h+i.top+i.bottom+2);
    }

    public void setBounds(int x, int y, int w, int h)
    {
      boolean resized=w!=getWidth();
      super.setBounds(x,y,w,h);
      if (resized) javax.swing.SwingUtilities.invokeLater(this::revalidate);
    }
  }

  public static class FileFilter extends javax.swing.filechooser.FileFilter
  {
    String ext;
    public FileFilter(String ext) { this.ext=ext.toLowerCase(); }
    public boolean accept(File f) { return f.isDirectory() || f.getName().toLowerCase().endsWith("."+ext); }
    public String getDescription() { return "*."+ext; }
  }

  public cApplet(String title)
  {
    super(title);
    instance=this;
  }

  public static cApplet instance() { return instance; }

  //---------------------------------------------------------------------------- window

  /** Applies the font to every Swing default and builds the window: menu, command field, desktop, status line. */
  protected void buildWindow(Font font)
  {
    for (Enumeration<Object> k=UIManager.getDefaults().keys(); k.hasMoreElements(); )
    {
      Object key=k.nextElement();
      if (key.toString().endsWith(".font")) UIManager.put(key,new FontUIResource(font));
    }
    UIManager.put("OptionPane.yesButtonText","Ano");
    UIManager.put("OptionPane.noButtonText","Ne");
    UIManager.put("OptionPane.cancelButtonText","Zrušit");
    setFont(font);
    b_Font=createBoldFont(font);
    setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    JMenuBar bar=new JMenuBar();
    Resource m=resources.findResource("menu");
    for (Resource r=m==null? null : m.child; r!=null; r=r.next) addMenu(bar,r.sName,r.sData);
    setJMenuBar(bar);
    JPanel top=new JPanel(new BorderLayout());
    top.add(new JLabel(" Příkaz: "),BorderLayout.WEST);
    top.add(commandField);
    commandField.addActionListener(e -> { String c=commandField.getText(); commandField.setText(""); command(c); });
    getContentPane().add(top,BorderLayout.NORTH);
    desktop.setBackground(new Color(0xDDE3EA));
    getContentPane().add(desktop);
    getContentPane().add(status,BorderLayout.SOUTH);
    setSize(1200,800);
  }

  /** Menu entry "Menu/Item" running a command. */
  void addMenu(JMenuBar bar, String path, String cmd)
  {
    String[] p=path.split("/");
    JMenu menu=null;
    for (int i=0;i<bar.getMenuCount();i++) if (bar.getMenu(i).getText().equals(p[0])) menu=bar.getMenu(i);
    if (menu==null) bar.add(menu=new JMenu(p[0]));
    JMenuItem it=new JMenuItem(p[p.length-1]);
    it.addActionListener(e -> command(cmd));
    menu.add(it);
  }

  public void initializeApp() { }

  public Font createAppFont() { return new Font("Verdana",0,11); }

  public static Font createBoldFont(Font f) { return f.deriveFont(Font.BOLD); }

  public void putCmdText(String alias, String target) { cmdTexts.put(alias.toLowerCase(),target); }

  public void status(String s) { status.setText(s==null || s.length()==0? " " : s); }

  /** A typed command or a menu command: alias, "menu:id[:variant]", "X*" document list, or a view name. */
  public boolean command(String cmd)
  {
    if (cmd==null || cmd.trim().length()==0) return false;
    cmd=cmd.trim();
    String t=cmdTexts.get(cmd.toLowerCase());
    if (t!=null) cmd=t;
    status(null);
    if (cmd.startsWith("menu:"))
    {
      String[] p=cmd.split(":",3);
      return menu(new cMenu(string2int(p[1]),p.length>2? p[2] : null));
    }
    if (cmd.endsWith("*")) return documentList(cmd.substring(0,cmd.length()-1));
    if (specialCommand(cmd)) return true;
    return Views.open(cmd,null,null,false)!=null;
  }

  /** Sends a menu command to the application evaluator. */
  protected boolean menu(cMenu m) { return false; }

  protected boolean documentList(String ddok) { return Views.open(ddok+"01",null,null,false)!=null; }

  protected boolean specialCommand(String cmd) { return false; }

  public void showTodoList(boolean b) { todoList=b; }

  public static void addTips(String name) { if (instance!=null) instance.tips.add(name); }

  //---------------------------------------------------------------------------- forms

  public PF pf(String view) { return (PF)Views.open(view,null,null,false,true,null); }

  /** A form of the view; initNew false leaves it empty for the caller to set a key and load. */
  public PF pf(String view, boolean initNew) { return (PF)Views.open(view,null,null,!initNew,true,null); }

  public PF pf(String view, String keyCtl, String keyVal) { return (PF)Views.open(view,keyCtl,keyVal,false,true,null); }

  public cBrowseForm wtx(String view) { return (cBrowseForm)Views.open(view,null,null,false); }

  public cForm wfx(String view) { return Views.open(view,null,null,false,true,null); }

  /** An open form of that view and class (with that key value when given), or a new one unless onlyOpen. */
  public cForm getTypedForm(String view, Class<?> cls, boolean create) { return getTypedForm(view,cls,create,null,null); }

  public cForm getTypedForm(String view, Class<?> cls, boolean create, String keyCtl, String keyVal)
  {
    for (JInternalFrame f : desktop.getAllFrames())
      if (f instanceof cForm && Views.same(((cForm)f).getName(),view) && cls.isInstance(f)
          && (keyCtl==null || (keyVal!=null && keyVal.equals(((cForm)f).getText(keyCtl))))) return (cForm)f;
    return create? Views.open(view,keyCtl,keyVal,false) : null;
  }

  public cForm getFormInsensitive(String view)
  {
    for (JInternalFrame f : desktop.getAllFrames()) if (f instanceof cForm && Views.same(((cForm)f).getName(),view)) return (cForm)f;
    return null;
  }

  public cForm selectedForm()
  {
    JInternalFrame f=desktop.getSelectedFrame();
    return f instanceof cForm? (cForm)f : null;
  }

  public static cForm getFocusedForm() { return instance==null? null : instance.selectedForm(); }

  public static void openRelation(cControl e) { Views.pick(e); }

  //---------------------------------------------------------------------------- server

  public static FastXSql sql() { return new FastXSql(); }

  static FastX fastX=new FastX();

  public static FastX fastX() { return fastX; }

  public FastX.XFCALL XFCALL(int n) { return new FastX.XFCALL(n); }

  /** Settings value of the app (section params), e.g. PA_MODULE. */
  public static String getParamText(String key) { return resources==null? null : resources.get("params|"+key); }

  /** Value of a database parameter (table PARAMETRY: KLIC, HODNOTA). */
  public String getDBParamText(String key)
  {
    List<String[]> r=FastXSql.query("SELECT HODNOTA FROM PARAMETRY WHERE KLIC=?",key);
    return r.isEmpty()? null : r.get(0)[0];
  }

  public static boolean serverPathValid(String path) { return cApplet.class.getResource("/"+path)!=null; }

  public static byte[] loadFastXURL(String path)
  {
    try (InputStream in=cApplet.class.getResourceAsStream("/"+path)) { return in==null? null : in.readAllBytes(); }
    catch (Exception e) { return null; }
  }

  //---------------------------------------------------------------------------- requests (reports, pages)

  /** Keeps the request and shows it in a plain window naming it (the report server is not rebuilt). */
  public static void request(String kind, String spec)
  {
    String text=kind+": "+(spec==null? "" : spec.replace('\u0007','|'));
    requests.add(text);
    if (instance==null || answers!=null) return;
    JInternalFrame f=new JInternalFrame(kind,true,true,true,true);
    JTextArea a=new JTextArea(text,6,60);
    a.setEditable(false); a.setLineWrap(true);
    f.add(new JScrollPane(a));
    f.pack();
    instance.desktop.add(f);
    f.setVisible(true);
  }

  public static void hp(String spec) { request("hp",spec); }

  public static void hp(String app, String spec) { request("hp",app+"/"+spec); }

  public static void wro(String spec) { request("wro",spec); }

  public void viewdx(String spec) { request("viewdx",spec); }

  //---------------------------------------------------------------------------- prompts

  /** The one point of every prompt; kind is ok, err, warn, yesNo, input, choice or params. */
  static Object prompt(String kind, String title, String text, Object dialog)
  {
    messages.add(kind+": "+text);
    if ("err".equals(kind) && instance!=null) instance.status(text.replaceAll("<[^>]*>",""));
    if (answers!=null) return "ok".equals(kind) || "err".equals(kind) || "warn".equals(kind)? null : answers.poll();
    if (dialog instanceof Consumer) { @SuppressWarnings("unchecked") Consumer<Object[]> c=(Consumer<Object[]>)dialog; Object[] r=new Object[1]; c.accept(r); return r[0]; }
    String html="<html>"+text.replace("\n","<br>")+"</html>";
    switch (kind)
    {
      case "yesNo": return JOptionPane.showConfirmDialog(instance,html,title,JOptionPane.YES_NO_OPTION)==JOptionPane.YES_OPTION;
      case "err": JOptionPane.showMessageDialog(instance,html,title,JOptionPane.ERROR_MESSAGE); return null;
      case "warn": JOptionPane.showMessageDialog(instance,html,title,JOptionPane.WARNING_MESSAGE); return null;
      default: JOptionPane.showMessageDialog(instance,html,title,JOptionPane.INFORMATION_MESSAGE); return null;
    }
  }

  public static void okBox(String msg, String title) { prompt("ok",title,msg,null); }

  public static void errText(String msg) { prompt("err","Chyba",msg,null); }

  public static void errMsg(String key)
  {
    String s=resources==null? null : resources.get("messages|"+key);
    errText(s==null? key : s);
  }

  public static void warnText(String msg) { prompt("warn","Upozornění",msg,null); }

  public static boolean yesNoText(String msg) { return Boolean.TRUE.equals(prompt("yesNo","Dotaz",msg,null)); }

  /** Question from the resource strings (section|key). */
  public static boolean yesNo(String key)
  {
    String s=resources==null? null : resources.get(key);
    return yesNoText(s==null? key : s);
  }

  public static void handleException(Exception e) { errText(e.toString()); }

  public String inputString() { return inputString; }

  public boolean inputBox(String prompt, String title) { return inputBox(prompt,title,""); }

  public boolean inputBox(String prompt, String title, String def)
  {
    Object r=prompt("input",title,prompt,(Consumer<Object[]>)o -> o[0]=JOptionPane.showInputDialog(instance,prompt,def));
    inputString=r==null? null : r.toString();
    return r!=null;
  }

  /** Choice of one of the '~' items; sets inputChoiceItemIndex and inputString. */
  public boolean inputChoice(String list, String title)
  {
    String[] items=list==null? new String[0] : list.split("~");
    Object r=prompt("choice",title,list,(Consumer<Object[]>)o ->
    {
      Object s=JOptionPane.showInputDialog(instance,title,title,JOptionPane.QUESTION_MESSAGE,null,items,items.length>0? items[0] : null);
      for (int i=0;i<items.length;i++) if (items[i].equals(s)) o[0]=i;
    });
    inputChoiceItemIndex=r==null? -1 : (Integer)r;
    inputString=r==null? null : items[inputChoiceItemIndex];
    return r!=null;
  }

  public String[] inputParams(String title, String labels, String defaults, String types) { return inputParams(title,labels,defaults,types,null); }

  /** Fields named by labels ('~'), with defaults and types (first letter Y = required, third N = read-only,
   *  ":x" a check box giving A or N, ":>a-A;b-B" a choice giving the code before '-'); null when cancelled. */
  public String[] inputParams(String title, String labels, String defaults, String types, String hint)
  {
    String[] l=labels.split("~",-1), d=(defaults==null? "" : defaults).split("~",-1), t=(types==null? "" : types).split("~",-1);
    Object r=prompt("params",title,labels,(Consumer<Object[]>)o ->
    {
      JPanel p=new JPanel(new GridLayout(0,2,4,4));
      javax.swing.JComponent[] f=new javax.swing.JComponent[l.length];
      for (int i=0;i<l.length;i++)
      {
        String ty=i<t.length? t[i] : "", def=i<d.length? d[i] : "";
        p.add(new JLabel(l[i]));
        if (ty.startsWith(":x")) f[i]=new javax.swing.JCheckBox("",def.equals("A") || def.equals("1"));
        else if (ty.startsWith(":>")) f[i]=new javax.swing.JComboBox<String>(ty.substring(2).split(";"));
        else { f[i]=new JTextField(def,16); ((JTextField)f[i]).setEditable(ty.length()<3 || ty.charAt(2)!='N'); }
        p.add(f[i]);
      }
      if (hint!=null) p.add(new JLabel("<html>"+hint+"</html>"));
      while (JOptionPane.showConfirmDialog(instance,p,title,JOptionPane.OK_CANCEL_OPTION)==JOptionPane.OK_OPTION)
      {
        String[] v=new String[l.length];
        boolean ok=true;
        for (int i=0;i<l.length;i++)
        {
          if (f[i] instanceof javax.swing.JCheckBox) v[i]=((javax.swing.JCheckBox)f[i]).isSelected()? "A" : "N";
          else if (f[i] instanceof javax.swing.JComboBox) v[i]=String.valueOf(((javax.swing.JComboBox<?>)f[i]).getSelectedItem()).split("-")[0];
          else v[i]=((JTextField)f[i]).getText();
          if (i<t.length && t[i].startsWith("Y") && nullStr(v[i])) ok=false;
        }
        if (ok) { o[0]=v; return; }
      }
    });
    return (String[])r;
  }

  /** Prompts for the fields, then sends them to the server command mode with data; false when cancelled. */
  public boolean inputFX(String title, String labels, String fields, String defaults, String types, String mode, String data)
  {
    return inputFX(title,labels,fields,defaults,types,mode,data,null);
  }

  public boolean inputFX(String title, String labels, String fields, String defaults, String types, String mode, String data, String html)
  {
    String[] v=inputParams(title,labels,defaults,types,html);
    if (v==null) return false;
    String[] f=fields.split("~");
    StringBuilder b=new StringBuilder(data==null? "" : data);
    for (int i=0;i<f.length && i<v.length;i++) b.append(FastX.param(f[i],v[i]));
    String s=b.toString();
    fastX().fastx(mode,s.startsWith("\u0007")? s.substring(1) : s);
    return true;
  }

  //---------------------------------------------------------------------------- text helpers

  public static boolean nullStr(String s) { return s==null || s.trim().length()==0; }

  public static String defStr(String s) { return s==null? "" : s; }

  public static int string2int(String s)
  {
    try { return s==null? 0 : (int)Double.parseDouble(s.trim().replace(',','.').replace(" ","")); } catch (Exception e) { return 0; }
  }

  public static double string2double(String s)
  {
    try { return s==null? 0 : Double.parseDouble(s.trim().replace(',','.').replace(" ","").replace("\u00a0","")); } catch (Exception e) { return 0; }
  }

  public static String double2string(double d)
  {
    if (d==Math.rint(d) && Math.abs(d)<1e15) return Long.toString((long)d);
    return new java.math.BigDecimal(Double.toString(d)).stripTrailingZeros().toPlainString();
  }

  public static String formatDouble(double d, int dec) { return String.format(Locale.ROOT,"%."+dec+"f",d); }

  /** Number text formatted with dec decimals; an empty or bad text gives def. */
  public static String formatDoubleString(String s, int dec, String def) { return nullStr(s)? def : formatDouble(string2double(s),dec); }

  /** Replaces every occurrence of from. */
  public static String strReplace(String s, String from, String to) { return s==null? null : s.replace(from,to); }

  /** Joins two parts with sep; an empty part is left out; null when both are empty. */
  public static String strcat(String a, String sep, String b)
  {
    if (nullStr(a)) return nullStr(b)? null : b;
    if (nullStr(b)) return a;
    return a+sep+b;
  }

  /** Splits at every occurrence of delim, keeping empty parts; null for null, no parts for "". */
  public static String[] strTokenize(String s, String delim)
  {
    if (s==null) return null;
    if (s.isEmpty()) return new String[0];
    List<String> r=new ArrayList<String>();
    int i=0, j;
    while ((j=s.indexOf(delim,i))>=0) { r.add(s.substring(i,j)); i=j+delim.length(); }
    r.add(s.substring(i));
    return r.toArray(new String[0]);
  }

  /** "#RRGGBB" or "R,G,B" to a colour; null when it cannot be read. */
  public static Color string2color(String s)
  {
    if (nullStr(s)) return null;
    try
    {
      s=s.trim();
      if (s.startsWith("#")) return new Color(Integer.parseInt(s.substring(1),16));
      String[] p=s.split(",");
      return new Color(Integer.parseInt(p[0].trim()),Integer.parseInt(p[1].trim()),Integer.parseInt(p[2].trim()));
    }
    catch (Exception e) { return null; }
  }

  /** Icon of the classpath, or a blank placeholder. */
  public static ImageIcon icon(String path)
  {
    java.net.URL u=cApplet.class.getResource(path);
    return u!=null? new ImageIcon(u) : new ImageIcon(new BufferedImage(16,16,BufferedImage.TYPE_INT_ARGB));
  }

  public static Component focusOwner() { return KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner(); }
}
